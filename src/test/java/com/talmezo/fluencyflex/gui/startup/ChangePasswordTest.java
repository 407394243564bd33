package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.settings.EULAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Change password from an expired one: the login form sends the user to the change-password screen,
 * which opens with the fingerprint preference at its default (on: it readies its cipher in the device
 * keystore); the screen refuses missing and mismatched entries itself, shows FFT's refusal of a wrong
 * old password, and after FFT accepts the change the new password signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void expiredPasswordIsChangedAfterTheScreensAndTheServersChecks() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // the failure dialog offers to call support
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            MhaLoginActivity login = Robolectric.buildActivity(MhaLoginActivity.class).setup().get();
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

            oldPassword.setText("old-password");
            shadowOf(screen).clickMenuItem(R.id.action_change_password);
            for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            login = Robolectric.buildActivity(MhaLoginActivity.class).setup().get();
            assertEquals(EULAActivity.class.getName(), LocalApp.submit(login, "dr.expired", "n3w-pass", null).getComponent().getClassName());
        }
    }
}
