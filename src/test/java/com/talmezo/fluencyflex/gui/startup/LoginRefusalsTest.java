/*
 * Submits MhaLoginActivity's form through LocalApp.submit, which yields null on each refusal here
 * and the next screen's intent otherwise. The refusal text is read from the latest alert dialog.
 * One form instance carries the wrong-password step and every second-factor step in order; a fresh
 * instance is built for the expired account.
 */
package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.settings.EULAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The identity server's refusals as the login form shows them: a wrong password with the server's
 * reason; a second factor asked for, a wrong passcode refused and the right one let in; an expired
 * password sent to the password change.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusalsTest {

    @Test
    public void refusalsShowTheirReasonAndTheSecondFactorAndExpiredPasswordLeadOn() throws Exception {
        try (LocalApp local = new LocalApp()) {
            MhaLoginActivity login = Robolectric.buildActivity(MhaLoginActivity.class).setup().get();
            assertNull(LocalApp.submit(login, LocalApp.ACCOUNT, "not-the-password", null));
            assertEquals("The user name or password is incorrect.", shownMessage());

            // The passcode field starts hidden and becomes visible only once the server asks for a
            // second factor. The wrong passcode and then the right one are sent from that same
            // form.
            View passcode = login.findViewById(R.id.mha_login_passcode);
            assertEquals(View.GONE, passcode.getVisibility());
            assertNull(LocalApp.submit(login, "dr.duo", "two-factor", null));
            assertEquals(login.getString(R.string.login_passcode_needed), shownMessage());
            assertEquals(View.VISIBLE, passcode.getVisibility());
            assertNull(LocalApp.submit(login, "dr.duo", "two-factor", "135791"));
            assertEquals(login.getString(R.string.login_passcode_invalid), shownMessage());
            assertEquals(EULAActivity.class.getName(), LocalApp.submit(login, "dr.duo", "two-factor", "246810").getComponent().getClassName());

            login = Robolectric.buildActivity(MhaLoginActivity.class).setup().get();
            assertEquals(ChangePasswordActivity.class.getName(),
                    LocalApp.submit(login, "dr.expired", "old-password", "").getComponent().getClassName());
        }
    }

    /**
     * Returns the message of the most recently shown AlertDialog, so each call checks the refusal
     * the submit just before it produced.
     */
    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
