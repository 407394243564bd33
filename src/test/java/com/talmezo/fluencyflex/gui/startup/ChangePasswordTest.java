package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.settings.EULAActivity;

import localserver.LocalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * Change password from an expired one: the login form sends the user to the change-password screen,
 * which opens with the fingerprint preference at its default (on: it readies its cipher in the device
 * keystore); the screen refuses missing and mismatched entries itself, shows FFT's refusal of a wrong
 * old password, and after FFT accepts the change the new password signs in. On a device another user
 * signed in on with the fingerprint box ticked, the screen's fingerprint gives the expired user's own old
 * password, his new one is what his fingerprint sign-in sends, and the other user's fingerprint still
 * signs her in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void expiredPasswordIsChangedAfterTheScreensAndTheServersChecks() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // the failure dialog offers to call support
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.USE_FINGERPRINT);
            NavActivity nav = Robolectric.buildActivity(NavActivity.class,
                    LocalApp.signIn(LocalApp.ACCOUNT, LocalApp.PASSWORD, true)).setup().get();
            MhaLoginActivity login = Robolectric.buildActivity(MhaLoginActivity.class, SignOutAndOfflineTest.signOut(nav)).setup().get();
            ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                    LocalApp.submit(login, "dr.expired", "old-password", null)).setup().get();
            EditText oldPassword = screen.findViewById(R.id.change_password_old_password);
            EditText newPassword = screen.findViewById(R.id.change_password_new_password);
            EditText repeat = screen.findViewById(R.id.change_password_new_repeat_password);

            newPassword.setText("n3w-pass");
            repeat.setText("n3w-pass");
            shadowOf(screen).clickMenuItem(R.id.action_change_password);
            assertEquals(screen.getString(R.string.string_provide_details), String.valueOf(oldPassword.getError()));
            oldPassword.setText("old-password");
            repeat.setText("n3w-pazz");
            shadowOf(screen).clickMenuItem(R.id.action_change_password);
            assertEquals(screen.getString(R.string.strings_changePassword), String.valueOf(newPassword.getError()));

            oldPassword.setText("not-my-password");
            repeat.setText("n3w-pass");
            shadowOf(screen).clickMenuItem(R.id.action_change_password);
            TextView refusal = null;
            for (int i = 0; i < 200 && refusal == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                refusal = dialog == null ? null : dialog.findViewById(R.id.alert_message_text);
            }
            assertEquals("The old password is incorrect.", String.valueOf(refusal.getText()));

            // The fingerprint (the setting is on by default) fills in the old password of the user signing in.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("old-password", oldPassword.getText().toString());
            shadowOf(screen).clickMenuItem(R.id.action_change_password);
            for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            login = Robolectric.buildActivity(MhaLoginActivity.class).setup().get();
            assertEquals(EULAActivity.class.getName(), SignOutAndOfflineTest.acceptFingerprint(login).getComponent().getClassName());
            assertTrue(local.servers.state.sessions.containsValue("dr.expired"));

            // The other user types her name on the form, which offers her fingerprint once it is in front.
            ActivityController<MhaLoginActivity> form = Robolectric.buildActivity(MhaLoginActivity.class).create();
            ((EditText) form.get().findViewById(R.id.mha_login_username)).setText(LocalApp.ACCOUNT);
            Intent next = SignOutAndOfflineTest.acceptFingerprint(form.start().resume().get());
            assertEquals(EULAActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(local.servers.state.sessions.containsValue(LocalApp.ACCOUNT));
        }
    }

    @Test
    public void fingerprintIsNotOfferedWhenTheUsersSettingDisallowsIt() throws Exception {
        try (LocalApp local = new LocalApp()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            for (LocalState.User user : local.servers.state.users) {
                if (user.name.equals(LocalApp.ACCOUNT)) {
                    user.settings.put("AllowUseOfTouchId", "false");
                }
            }
            LocalApp.signIn(LocalApp.ACCOUNT, LocalApp.PASSWORD, true);
            ShadowBiometricPrompt.reset();
            Robolectric.buildActivity(ChangePasswordActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        }
    }
}
