package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.settings.EULAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * Sign out from Settings ends the FFT session and returns to the login form; signing in again while
 * the servers are down lets the user in with the login stored on the device: here through the
 * fingerprint, ticked at the first sign-in, which keeps the password under the device keystore's key.
 * A fingerprint the device refuses leaves the user on the form. A password changed in Settings is what
 * the next fingerprint sign-in sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutAndOfflineTest {

    @Test
    public void signOutEndsTheSessionAndTheFingerprintSignsInWithTheStoredLoginWhileTheServersAreDown() throws Exception {
        try (LocalApp local = new LocalApp()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            NavActivity nav = Robolectric.buildActivity(NavActivity.class,
                    LocalApp.signIn(LocalApp.ACCOUNT, LocalApp.PASSWORD, true)).setup().get();
            assertTrue(local.servers.state.sessions.containsValue(LocalApp.ACCOUNT));
            Intent login = signOut(nav);
            assertFalse(local.servers.state.sessions.containsValue(LocalApp.ACCOUNT));
            LoginManager loginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
            assertNull(loginManager.getCurrentUser().getHttpAuth());

            local.close();
            MhaLoginActivity form = Robolectric.buildActivity(MhaLoginActivity.class, login).setup().get();
            ShadowBiometricPrompt.failCurrentSessionOnce();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(form).getNextStartedActivity());
            assertNull(loginManager.getCurrentUser().getHttpAuth());

            Intent next = acceptFingerprint(form);
            // Signed in (the EULA, not accepted on its own screen above, is asked next) as the stored user.
            assertNotNull("the stored login was not used", next);
            assertEquals(EULAActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(LocalApp.ACCOUNT, loginManager.getCurrentUser().getUsername());
            assertNotNull(loginManager.getCurrentUser().getHttpAuth());
        }
    }

    @Test
    public void aPasswordChangedInSettingsIsWhatTheNextFingerprintSignInSends() throws Exception {
        try (LocalApp local = new LocalApp()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            NavActivity nav = Robolectric.buildActivity(NavActivity.class,
                    LocalApp.signIn(LocalApp.ACCOUNT, LocalApp.PASSWORD, true)).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.title_settings);
            shadowOf(Looper.getMainLooper()).idle();
            nav.findViewById(R.id.settings_change_password).performClick();
            ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                    shadowOf(nav).getNextStartedActivity()).setup().get();
            ((EditText) change.findViewById(R.id.change_password_old_password)).setText(LocalApp.PASSWORD);
            ((EditText) change.findViewById(R.id.change_password_new_password)).setText("n3w-s3cret");
            ((EditText) change.findViewById(R.id.change_password_new_repeat_password)).setText("n3w-s3cret");
            shadowOf(change).clickMenuItem(R.id.action_change_password);
            for (int i = 0; i < 200 && !change.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("n3w-s3cret", local.servers.state.user(LocalApp.ACCOUNT).password);

            MhaLoginActivity form = Robolectric.buildActivity(MhaLoginActivity.class, signOut(nav)).setup().get();
            assertFalse(local.servers.state.sessions.containsValue(LocalApp.ACCOUNT));
            Intent next = acceptFingerprint(form);
            // The STS took the stored password, the new one: FFT opened a session, and the EULA is asked next.
            assertNotNull("the fingerprint did not sign in with the changed password", next);
            assertEquals(EULAActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(local.servers.state.sessions.containsValue(LocalApp.ACCOUNT));
        }
    }

    /** Accepts the fingerprint prompt the form shows and returns the screen the form opens next, if any. */
    static Intent acceptFingerprint(MhaLoginActivity form) throws InterruptedException {
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(form).getNextStartedActivity();
        }
        return next;
    }

    /** Signs out from Settings and returns the login form it opens. */
    static Intent signOut(NavActivity nav) throws InterruptedException {
        nav.onNavigationDrawerItemSelected(R.string.title_settings);
        shadowOf(Looper.getMainLooper()).idle();
        nav.findViewById(R.id.settings_signout).performClick();
        Intent login = null;
        for (int i = 0; i < 200 && login == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            login = shadowOf(nav).getNextStartedActivity();
        }
        assertNotNull("sign out did not return to the login form", login);
        assertEquals(MhaLoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }
}
