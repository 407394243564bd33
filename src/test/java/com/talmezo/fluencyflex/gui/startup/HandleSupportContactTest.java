/*
 * Drives ChangePasswordActivity under Robolectric against the LocalApp servers, making each
 * password change fail with a wrong old password so that a dialog with a support e-mail button
 * appears. Both tests reach that dialog through changePasswordWithAWrongOldOne, which fills the
 * three password fields, triggers the change from the menu and polls the main looper. The first
 * test checks the call button's ACTION_CALL intent and then the incident the e-mail button records
 * in local.servers.state. The second test checks that a repeated failure leaves exactly one
 * support dialog showing.
 */
package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;

import java.util.List;

import localserver.LocalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Contact support where a failed password change offers it: the call button dials support; the
 * e-mail button, with the user's name and address, creates an incident at the service desk with
 * the app's logs.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleSupportContactTest {

    @Test
    public void aFailedPasswordChangeOffersACallAndAnIncidentAtTheServiceDesk() throws Exception {
        try (LocalApp local = new LocalApp()) {
            LocalApp.signIn();
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.CALL_PHONE);
            // the phone's dialer
            ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
            // An activity with a default-category ACTION_DIAL filter is registered in the shadow
            // package manager, so dial intents resolve to a dialer on this device.
            IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
            dial.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(application.getPackageManager()).addActivityIfNotPresent(dialer);
            shadowOf(application.getPackageManager()).addIntentFilterForActivity(dialer, dial);
            ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

            AlertDialog support = changePasswordWithAWrongOldOne(screen);
            support.findViewById(R.id.call_support_button).performClick();
            Intent call = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:1-888-555-0102", call.getDataString());

            // A fresh failure brings up a new support dialog, because the helper resets
            // ShadowDialog before each attempt; the name and contact fields filled next belong to
            // that dialog.
            support = changePasswordWithAWrongOldOne(screen);
            ((EditText) support.findViewById(R.id.namefield)).setText("Mildred Ratched");
            ((EditText) support.findViewById(R.id.emailTelField)).setText("555-0142");
            support.findViewById(R.id.email_support_button).performClick();
            List<LocalState.Issue> incidents = local.servers.state.serviceDeskIssues;
            // Waits at most 400 × 50 ms = 20 s for the screen to finish after sending, idling the
            // main looper each round so that work posted back from other threads runs. If the
            // screen never finishes, get(0) fails on an empty list instead of the test hanging.
            for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            LocalState.Issue incident = incidents.get(0);
            assertEquals("FC", incident.project);
            // The summary is the account, "_7" (7 being the company id the local sign-in gives), a
            // colon and the heading of the failed-change dialog.
            assertEquals(LocalApp.ACCOUNT + "_7:" + screen.getString(R.string.heading_password_change_failed), incident.summary);
            assertTrue(incident.description, incident.description.startsWith(
                    "Name: Mildred Ratched\nEmail/Tel: 555-0142\nThe old password is incorrect."));
            assertEquals("Log.zip", incident.attachments.get(0).filename);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Incident # " + incident.key + " has been created."));
        }
    }

    /**
     * Returns the first showing dialog that holds an e-mail support button, checking every 50 ms
     * for at most 200 rounds (10 s). ShadowDialog.reset drops dialogs from earlier calls, so a
     * stale support dialog cannot be returned. Throws AssertionError when none appears.
     */
    private static AlertDialog changePasswordWithAWrongOldOne(ChangePasswordActivity screen) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.change_password_old_password)).setText("not-my-password");
        ((EditText) screen.findViewById(R.id.change_password_new_password)).setText("n3w-password");
        ((EditText) screen.findViewById(R.id.change_password_new_repeat_password)).setText("n3w-password");
        ShadowDialog.reset();
        shadowOf(screen).clickMenuItem(R.id.action_change_password);
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.isShowing() && shown.findViewById(R.id.email_support_button) != null) {
                return (AlertDialog) shown;
            }
        }
        throw new AssertionError("no support dialog");
    }

    /**
     * Dismisses the first offer with OK, fails again, then counts showing support dialogs among
     * those shown since the helper's reset. Exactly one must show, so a repeated failure may not
     * stack a second offer.
     */
    @Test
    public void aSecondFailedPasswordChangeOffersSupportOnce() throws Exception {
        try (LocalApp local = new LocalApp()) {
            LocalApp.signIn();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
            changePasswordWithAWrongOldOne(screen).findViewById(R.id.OK_button).performClick();

            changePasswordWithAWrongOldOne(screen);
            int offers = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.email_support_button) != null) {
                    offers++;
                }
            }
            assertEquals(1, offers);
        }
    }
}
