package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.document_data.audio.CdsSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app from its launcher: a first run offers Sign in / Register and Sign in goes on to the
 * region choice; a returning user goes straight to the login form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartFlowTest.ShadowCdsSetup.class, instrumentedPackages = "com.talmezo.fluencyflex.document_data.audio")
public class StartFlowTest {

    /** The native speech engine (libAnyModalCapture) CdsSetup loads is not on this machine. */
    @Implements(CdsSetup.class)
    public static class ShadowCdsSetup {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void setup() {
        }
    }

    /** Starts the splash and waits for its startup task (2 s on a worker thread) to choose. */
    private SplashScreenActivity startSplash() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        for (int i = 0; i < 100 && splash.findViewById(R.id.splash_login_button) == null && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    @Test
    public void firstRunSignInOpensRegionChoiceAndReturningUserGetsLoginForm() throws Exception {
        SplashScreenActivity splash = startSplash();
        assertNotNull(splash.findViewById(R.id.splash_register_button));
        ((Button) splash.findViewById(R.id.splash_login_button)).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChooseRegionAndIdentity.class.getName(), next.getComponent().getClassName());
        ChooseRegionAndIdentity region = Robolectric.buildActivity(ChooseRegionAndIdentity.class, next).setup().get();
        assertNotNull(region.findViewById(R.id.searchableSpinner));

        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setIsFirstTimeLogin(false);
        splash = startSplash();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MhaLoginActivity.class.getName(), next.getComponent().getClassName());
        MhaLoginActivity login = Robolectric.buildActivity(MhaLoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.mha_login_username));
        assertNotNull(login.findViewById(R.id.mha_login_password));
        assertNotNull(login.findViewById(R.id.mha_login_sign_in_button));
    }
}
