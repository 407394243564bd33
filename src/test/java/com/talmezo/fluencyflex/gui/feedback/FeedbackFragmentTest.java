/*
 * Robolectric tests drive the feedback screen inside the navigation activity against the local
 * servers that LocalApp runs for each test. openFeedback binds the feedback service, signs in and
 * opens the screen, and every test starts from it. The first test polls the main looper until the
 * local service desk holds the issue and the latest alert dialog shows its key. It then holds the
 * second complaint's work on a TestScheduler until the user has moved to another screen. The other
 * tests check that a refused microphone is reported in one dialog, and that the image picker is
 * not started again when its screen is recreated.
 */
package com.talmezo.fluencyflex.gui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceExtended1;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.List;

import localserver.LocalState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * A complaint from the feedback screen (its default choice) becomes a service desk issue with the
 * app's logs, whose key the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    /** Signs in, with the app's feedback service bound as the system binds it, and opens the feedback screen from the menu. */
    public static ActivityController<NavActivity> openFeedback() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService call for that component, so the app's
        // connection gets a working service inside the test.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, RemoteFeedbackServiceExtended1.class),
                Robolectric.setupService(RemoteFeedbackServiceExtended1.class).onBind(null));
        ActivityController<NavActivity> screen = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup();
        screen.get().onNavigationDrawerItemSelected(R.string.title_feedback);
        // Runs the drawer's fragment transaction and any posted work, so the feedback views exist
        // before the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aComplaintBecomesAServiceDeskIssueWithTheLogs() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = openFeedback().get();
            ((EditText) nav.findViewById(R.id.feedback_text)).setText("Sign-in takes a minute every morning");
            nav.findViewById(R.id.submit_button).performClick();

            List<LocalState.Issue> issues = local.servers.state.serviceDeskIssues;
            // the progress dialog shows first; the one that names the issue follows the reply
            String shown = "";
            // The wait is at most 600 × 50 ms, about 30 s. The isEmpty check comes first so that
            // get(0) is never called on an empty list, and the loop ends only once the issue has
            // its attachment and the dialog names its key.
            for (int i = 0; i < 600 && (issues.isEmpty() || issues.get(0).attachments.isEmpty() || !shown.contains(issues.get(0).key)); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // Before any alert dialog exists this is the empty string. Otherwise it is all
                // text in the dialog's window.
                shown = ShadowAlertDialog.getLatestAlertDialog() == null ? "" : LocalApp.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
            }
            LocalState.Issue issue = issues.get(0);
            assertEquals("FC", issue.project);
            assertEquals("Application Issue", issue.type);
            assertEquals("LOCAL: PROBLEM - " + LocalApp.ACCOUNT + "@Mobile Site Name", issue.summary);
            assertTrue(issue.description, issue.description.startsWith("{quote}\nSign-in takes a minute every morning\n{quote}"));
            assertTrue(issue.description, issue.description.contains("Customer1: " + LocalApp.ACCOUNT));
            assertEquals("Log.zip", issue.attachments.get(0).filename);
            assertTrue(shown, shown.contains(issue.key));

            // A second complaint, sent as the user leaves for another screen before its work starts:
            // the screen reports it as not sent.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) nav.findViewById(R.id.feedback_text)).setText("The list does not refresh");
            TestScheduler background = new TestScheduler();
            // Every request for the computation scheduler now gets this TestScheduler. Work the
            // submit places on it waits until triggerActions is called, which lets the navigation
            // below happen first.
            RxJavaHooks.setOnComputationScheduler(scheduler -> background);
            nav.findViewById(R.id.submit_button).performClick();
            nav.onNavigationDrawerItemSelected(R.string.title_settings);
            shadowOf(Looper.getMainLooper()).idle();
            // Runs the held work only now, after the screen is gone. The following idle delivers
            // its outcome to the main thread, where the toast is shown.
            background.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(nav.getString(R.string.string_failed_to_send), ShadowToast.getTextOfLatestToast());
        }
    }

    @After
    public void resetSchedulers() {
        // RxJavaHooks is static. Without this reset the TestScheduler would stay installed for
        // later tests, and their computation work would never run.
        RxJavaHooks.reset();
    }

    @Test
    public void aRefusedMicrophoneIsToldOnceAfterTheUserCameBack() throws Exception {
        try (LocalApp local = new LocalApp()) {
            ActivityController<NavActivity> screen = openFeedback();
            NavActivity nav = screen.get();
            // The app asks the system for the microphone; the user leaves the app and comes back.
            shadowOf(nav).clickMenuItem(R.id.jconnect_droid_attach_record_audio);
            // Takes the activity through the full stop and return cycle without destroying it, as
            // when the user switches apps.
            screen.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // Asked before, the app offers the settings; the user cancels.
            shadowOf(nav).clickMenuItem(R.id.jconnect_droid_attach_record_audio);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // All dialogs shown during the test are counted, not only the latest, so a second copy
            // of the message would give 2.
            int told = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // String.valueOf turns a missing message into "null", which never matches the
                // text.
                if (dialog instanceof AlertDialog && nav.getString(R.string.error_mic_permission_denied).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    told++;
                }
            }
            assertEquals(1, told);
        }
    }

    @Test
    public void aPickerOpenWhenTheScreenTurnsIsNotOpenedAgain() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = openFeedback().get();
            // With storage already granted, the attach-image item starts the opener activity
            // directly instead of asking for the permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            shadowOf(nav).clickMenuItem(R.id.jconnect_droid_attach_image);
            ActivityController<MediaOpenerActivity> opener = Robolectric.buildActivity(MediaOpenerActivity.class, shadowOf(nav).getNextStartedActivity()).setup();
            assertEquals(Intent.ACTION_PICK, shadowOf(opener.get()).getNextStartedActivity().getAction());

            // The screen turns while the picker is open.
            opener.recreate();
            // The first pick intent was already taken above, so null here means the recreated
            // opener started nothing new.
            assertNull(shadowOf(opener.get()).getNextStartedActivity());
        }
    }
}
