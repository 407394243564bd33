/*
 * Builds the EULA screen from an intent as a first-run caller would, checks its text and accept
 * button, then clicks accept and checks the result code and that the screen closes.
 */
package com.talmezo.fluencyflex.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A first-run user is shown the EULA text with an accept button, and accepting answers the
 * caller with result 1.
 */
@RunWith(RobolectricTestRunner.class)
public class EULAActivityTest {

    @Test
    public void firstRunAcceptShowsTextAndReturnsFirstUserResult() {
        // Both extras are set so the screen runs in its first-run form; the visibility check and
        // the expected result code below depend on them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EULAActivity.class)
                .putExtra(EULAActivity.SHOW_ACCEPT, true)
                .putExtra(EULAActivity.RETURN_FIRST_USER, true);
        // setup() runs create, start and resume, so the layout is inflated and its views can be
        // found right away.
        EULAActivity eula = Robolectric.buildActivity(EULAActivity.class, intent).setup().get();

        // Compares with the string resource rather than fixed text, so changes to the EULA wording
        // don't break this check.
        assertEquals(eula.getString(R.string.eula_text), ((TextView) eula.findViewById(R.id.eula_text)).getText().toString());
        View accept = eula.findViewById(R.id.eula_accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        // Reads the code the activity passed to setResult; 1 differs from RESULT_OK, which is -1.
        assertEquals(1, shadowOf(eula).getResultCode());
        // isFinishing turns true once finish() is called, so this shows that accepting also closes
        // the screen.
        assertTrue(eula.isFinishing());
    }
}
