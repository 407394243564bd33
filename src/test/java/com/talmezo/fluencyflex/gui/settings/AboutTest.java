package com.talmezo.fluencyflex.gui.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.startup.SplashScreenActivity;
import com.talmezo.mobile.MMMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After sign-in, Settings → About shows the versions of the speech SDK, of its capture engine (AMCC) and of
 * the XCalibur engine, the last two read from the native engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheSdkAndEngineVersions() throws Exception {
        try (LocalApp app = new LocalApp()) {
            // The app starts at its splash, which sets up the speech SDK.
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            for (int i = 0; i < 100 && splash.findViewById(R.id.splash_login_button) == null && !splash.isFinishing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_settings);
            shadowOf(Looper.getMainLooper()).idle();
            nav.findViewById(R.id.settings_about).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            String shown = ((TextView) nav.findViewById(R.id.about_upstream_version)).getText().toString();
            assertTrue(shown, shown.contains("Android-SDK " + MMMobile.getVersion()));
            assertTrue(shown, shown.contains("XCalibur 0.1.0 (native stand-in)"));
            assertTrue(shown, shown.contains("AMCC 0.1.0 (native stand-in)"));
        }
    }
}
