package com.talmezo.fluencyflex.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings: a playback skip picked on the screen is saved to the user's settings on FFT, also after
 * FFT has dropped the session; the text format picked on its screen is kept for the editor when the
 * user goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void pickedSkipIsSavedToFftAndPickedTextFormatIsKept() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_settings);
            shadowOf(Looper.getMainLooper()).idle();
            ((Spinner) nav.findViewById(R.id.settings_audio_skip)).setSelection(9);
            Map<String, String> onFft = local.servers.state.user(LocalApp.ACCOUNT).settings;
            for (int i = 0; i < 200 && !"10".equals(onFft.get("RewindForwardRate")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("10", onFft.get("RewindForwardRate"));
            assertEquals("10", DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser()
                    .getSettings().get("RewindForwardRate").getValue());

            // FFT forgets the session (as after a restart): the next save is refused (401), the app
            // signs in again with the stored credentials and repeats it.
            local.servers.state.sessions.clear();
            ((Spinner) nav.findViewById(R.id.settings_audio_skip)).setSelection(14);
            for (int i = 0; i < 200 && !"15".equals(onFft.get("RewindForwardRate")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("15", onFft.get("RewindForwardRate"));
            assertEquals(LocalApp.ACCOUNT, local.servers.state.sessions.get(DependencyInjectionDelegate.getDataAccessComponent()
                    .loginManager().getCurrentUser().getHttpAuth().getHttpPassword()));

            nav.findViewById(R.id.settings_change_text_format).performClick();
            Intent formats = shadowOf(nav).getNextStartedActivity();
            ChangeTextFormatActivity screen = Robolectric.buildActivity(ChangeTextFormatActivity.class, formats).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = screen.findViewById(R.id.text_format_list_view);
            list.getChildAt(2).performClick();
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(3, DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getEditorTextFormat().getTextFormatId());
        }
    }
}
