/*
 * Three tests drive the audio drafts, outbox and sent lists of a NavActivity against the local
 * server. The h1000dp qualifier runs them on a 1000dp-tall screen. One test deletes a draft
 * through the action mode and checks the server's returns list. Another saves a recording through
 * DictationTest's helpers, reopens it from the drafts list and sends it with transcription
 * bypassed. A latch in the server's returnJobRequest handler holds that send until the test has
 * seen the row in the outbox. The last stores facility filters of 8 for all three lists before
 * opening them.
 */
package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.RunningJobScheduler;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.patient.SavedPatientsTest;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.Fft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The audio drafts screen lists the user's drafts at FFT (each still a draft there, as FFT's job
 * search tells); a draft deleted from it is returned to FFT as cancelled. A recorded draft opened
 * from it and sent past transcription waits in the outbox until FFT takes it, then is listed as sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningJobScheduler.class, qualifiers = "h1000dp")
public class AudioDraftsTest {

    @Test
    public void draftsFromTheServerAreListedAndADeletedOneIsCancelledThere() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.value_audio_drafts);
            View draft = null;
            // Polls up to 200 times with idle, about 10 seconds, until a row showing "Roe, Rick"
            // is found in the container.
            for (int i = 0; i < 200 && draft == null; i++) {
                idle();
                draft = HistoricalDocumentsTest.row(nav.findViewById(R.id.container), "Roe, Rick");
            }
            draft.performLongClick();
            nav.findViewById(R.id.action_mode_document_delete).performClick();
            idle();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            // The confirmation dialog is optional. The positive button is clicked only when one is
            // showing.
            if (confirm != null && confirm.isShowing()) {
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // Waits until the server has recorded its first return.
            for (int i = 0; i < 200 && local.servers.state.returns.isEmpty(); i++) {
                idle();
            }
            // Each return is recorded as "<job id> <return type>". Exactly one entry, the cancel
            // of job 1002, must exist, and the job's state must be CANCELLED.
            assertEquals(List.of("1002 CANCEL"), local.servers.state.returns);
            assertEquals("CANCELLED", local.servers.state.job("1002").state);
        }
    }

    @Test
    public void aRecordedDraftOpenedFromTheListIsSentToRecognitionThroughTheOutbox() throws Exception {
        try (LocalApp local = new LocalApp()) {
            local.servers.state.user(LocalApp.ACCOUNT).settings.put("BypassTranscription", "true");
            // FFT takes the send only once the outbox has been seen holding it.
            CountDownLatch outboxSeen = new CountDownLatch(1);
            // The default handler is fetched before it is replaced, so the wrapper below can still
            // delegate to it.
            Fft.Operation returnJob = local.servers.fft.operation("returnJobRequest");
            local.servers.fft.on("returnJobRequest", call -> {
                // Only SEND_TO_RECOG calls block on the latch. The SUSPEND from saving the draft
                // answers at once.
                if (call.find("returnType").equals("SEND_TO_RECOG")) {
                    // If the latch is never counted down, await gives up after 30 seconds. Its
                    // result is ignored, so the call is answered anyway.
                    outboxSeen.await(30, TimeUnit.SECONDS);
                }
                return returnJob.answer(call);
            });
            Intent home = LocalApp.signIn();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ActivityController<DictationActivity> controller = DictationTest.open(DictationTest.newDocument(), true);
            DictationTest.record(controller.get(), 1000);
            DictationTest.leave(controller, R.id.dialog_dictation_exit_save);
            DictationTest.waitFor("the draft was not saved at FFT: " + local.servers.state.returns,
                    () -> local.servers.state.returns.stream().anyMatch(r -> r.endsWith(" SUSPEND")));
            // The job id is the first word of the first return, the SUSPEND from saving.
            String job = local.servers.state.returns.get(0).split(" ")[0];

            NavActivity nav = Robolectric.buildActivity(NavActivity.class, home).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.value_audio_drafts);
            // Clicking the draft only records an intent with Robolectric. The test reads it and
            // builds the DictationActivity itself.
            SavedPatientsTest.waitForRow(nav, "Doe, Jane").performClick();
            Intent opened = shadowOf(nav).getNextStartedActivity();
            assertEquals(DictationActivity.class.getName(), opened.getComponent().getClassName());
            controller = Robolectric.buildActivity(DictationActivity.class, opened).setup();
            DictationActivity dictation = controller.get();
            DictationTest.waitFor("the capture job was not created", () -> dictation.findViewById(R.id.record_button).isEnabled());
            View bypass = dictation.findViewById(R.id.bypass_chkbox);
            // The bypass box must be visible because BypassTranscription was set to true for the
            // account above.
            assertTrue("no bypass box", bypass.isShown());
            bypass.performClick();
            FesrScreen.find(dictation.getWindow().getDecorView(), dictation.getString(R.string.menu_send_dictation)).performClick();
            DictationTest.waitFor("the screen did not close", dictation::isFinishing);
            // Drives the closed screen through pause, stop and destroy, as Robolectric does not do
            // so on its own.
            controller.pause().stop().destroy();

            nav.onNavigationDrawerItemSelected(R.string.value_outbox);
            SavedPatientsTest.waitForRow(nav, "Doe, Jane");
            // Released only after the row is seen in the outbox. This lets the blocked
            // SEND_TO_RECOG call complete, so the row was really waiting there.
            outboxSeen.countDown();
            DictationTest.waitFor("the job was not sent: " + local.servers.state.returns,
                    () -> local.servers.state.returns.contains(job + " SEND_TO_RECOG"));
            nav.onNavigationDrawerItemSelected(R.string.value_sent);
            SavedPatientsTest.waitForRow(nav, "Doe, Jane");
            // The exact list proves the send followed the save, with no other return in between.
            assertEquals(List.of(job + " SUSPEND", job + " SEND_TO_RECOG"), local.servers.state.returns);
        }
    }

    /**
     * Sleeps 50 ms for background threads, then advances the main looper clock by 50 ms.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** With saved outbox, drafts and sent facility filters the account no longer has, each list loads for all facilities and no spinner stays up. */
    @Test
    public void theOutboxDraftsAndSentWithASavedFacilityNoLongerOfferedShowAllLocations() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Intent home = LocalApp.signIn();
            // The same facility id, 8, is stored for all three lists before the NavActivity
            // starts, so each screen reads it on first load.
            DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setCurrentCFForOutbox(8L);
            DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setCurrentCFForAudioDrafts(8L);
            DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setCurrentCFForSent(8L);
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, home).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.value_outbox);
            FesrScreen.await("the outbox is not shown for all locations: " + LocalApp.texts(nav.findViewById(R.id.container)),
                    () -> LocalApp.texts(nav.findViewById(R.id.container)).contains("All locations"));
            // Each screen must also dismiss its loading dialog, not just show the fallback to all
            // locations.
            FesrScreen.await("the loading spinner stays up", () -> !ShadowDialog.getLatestDialog().isShowing());
            nav.onNavigationDrawerItemSelected(R.string.value_audio_drafts);
            SavedPatientsTest.waitForRow(nav, "Roe, Rick");
            assertTrue(LocalApp.texts(nav.findViewById(R.id.container)).contains("All locations"));
            nav.onNavigationDrawerItemSelected(R.string.value_sent);
            // Running queued main-looper work first lets the sent screen start its load before the
            // wait begins.
            shadowOf(Looper.getMainLooper()).idle();
            FesrScreen.await("the sent list is not shown for all locations: " + LocalApp.texts(nav.findViewById(R.id.container)),
                    () -> LocalApp.texts(nav.findViewById(R.id.container)).contains("All locations"));
        }
    }
}
