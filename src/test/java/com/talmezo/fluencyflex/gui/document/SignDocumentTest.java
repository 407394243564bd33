package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.talmezo.fluencyflex.HtmlUnitWebView;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentWorkerScheduler;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.patient.PatientSearchTest;
import com.talmezo.fluencyflex.gui.startup.SplashScreenActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import localserver.CapdServer;
import localserver.FftDocuments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * A job awaiting signature, opened from the pending-signature list and left with a new copy, is
 * saved at FFT still awaiting signature; opened again, its CAPD view lists the alert its text
 * raises (its narrative keeps titles apart from text, and the screen left closes its CAPD session),
 * and its text edited in the editor page (a word made bold and a section inserted and moved up from
 * the formatting items) and saved reaches FFT; signed (the page's own
 * checks), it is returned to FFT as signed; opened from the sent list within the signing delay,
 * it is unsigned at FFT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignDocumentTest.ShadowRunningJobScheduler.class)
public class SignDocumentTest {

    /** A job scheduler that hands the work enqueued for the document worker to it at once, on the main thread. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowRunningJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        private DocumentWorkerScheduler worker;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            if (job.getService().getClassName().equals(DocumentWorkerScheduler.class.getName())) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (worker == null) {
                        worker = Robolectric.setupService(DocumentWorkerScheduler.class);
                    }
                    try {
                        Method onHandleWork = DocumentWorkerScheduler.class.getDeclaredMethod("onHandleWork", Intent.class);
                        onHandleWork.setAccessible(true);
                        onHandleWork.invoke(worker, work.getIntent());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            return super.enqueue(job, work);
        }
    }

    @Test
    public void signedJobIsReturnedToTheServerAsSigned() throws Exception {
        try (LocalApp local = new LocalApp()) {
            startAtSplash();
            // The job's text mentions chest pain (a CAPD alert) and has a QA marker left to fill in.
            FftDocuments.of(local.servers).jobs.get("1001").text = FftDocuments.cda(Map.of("Hospital course",
                    "Chest pain overnight; discharged home. Primary care in [QAMARKER].")).getBytes(StandardCharsets.UTF_8);
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            // Left with a copy added, the job is saved as pending (SUSPEND_AWAITING_SIGNATURE, on the wire SUSPEND):
            // FFT keeps the copy and the job still awaits signature there, so the app keeps listing it.
            SignDocumentActivity saved = openPendingJob(nav);
            View copies = saved.findViewById(R.id.cc_button);
            for (int i = 0; i < 200 && !copies.isEnabled(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            copies.performClick();
            PatientSearchTest.copyToHouse(saved);
            shadowOf(saved).clickMenuItem(android.R.id.home);
            for (int i = 0; i < 200 && local.servers.state.returns.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(List.of("1001 SUSPEND"), local.servers.state.returns);
            assertEquals("AWAITING_SIGNATURE", local.servers.state.job("1001").state);
            assertEquals(List.of("dr.house"), FftDocuments.of(local.servers).jobs.get("1001").cc);

            // The sign screen's CAPD view lists the alert its text raises; Edit opens the text, where the
            // QA marker is filled in and the draft saved, which returns the edited text to FFT.
            ActivityController<SignDocumentActivity> reviewScreen = openPendingScreen(nav);
            SignDocumentActivity review = reviewScreen.get();
            View alerts = review.findViewById(R.id.action_show_capd_alerts);
            FesrScreen.await("no CAPD alert", () -> ((Button) alerts).getText().toString().startsWith("1 "));
            // The narrative sent to CAPD keeps the section's title apart from its text.
            CapdServer capdServer = CapdServer.of(local.servers);
            assertTrue(capdServer.sent.toString(), capdServer.sent.stream().anyMatch(sent -> sent.startsWith("Hospital course\nChest pain overnight")));
            touch(alerts);
            CapdAlertsViewActivity capd = Robolectric.buildActivity(CapdAlertsViewActivity.class, shadowOf(review).getNextStartedActivity()).setup().get();
            assertTrue(LocalApp.texts(capd.findViewById(R.id.capd_alerts_view_list)).contains("Chest pain documented without a troponin result"));
            FesrScreen.await("no Edit button", () -> review.findViewById(R.id.action_Edit_document).isShown());
            touch(review.findViewById(R.id.action_Edit_document));
            EditDocumentActivity edit = Robolectric.buildActivity(EditDocumentActivity.class, shadowOf(review).getNextStartedActivity()).setup().get();
            // Left for the editor, the sign screen closes its CAPD session.
            reviewScreen.pause().stop();
            FesrScreen.await("the CAPD session was not closed", () -> !capdServer.closed.isEmpty() && capdServer.opened.containsAll(capdServer.closed));
            WebView editor = edit.findViewById(R.id.cda_editor);
            FesrScreen.awaitPageText(editor, "the editor does not show the text", text -> text.contains("Primary care in [QAMARKER]."));
            FesrScreen.await("no QA marker toolbar", () -> edit.findViewById(R.id.next_qa_marker).isShown());
            edit.findViewById(R.id.next_qa_marker).performClick();
            editor.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "one week", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
            FesrScreen.awaitPageText(editor, "the typed text is not in the page", text -> text.contains("Primary care in one week."));
            // A word long-pressed is made bold from the formatting items; a section is inserted after the title
            // long-pressed, and, long-pressed where the caret is (in the new section), moved up.
            HtmlUnitWebView page = Shadow.extract(editor);
            page.longPress("overnight");
            FesrScreen.await("no Bold item", () -> page.actionMode() != null && page.actionMode().getMenu().findItem(R.id.bold_action) != null);
            page.actionMode().getMenu().performIdentifierAction(R.id.bold_action, 0);
            FesrScreen.await("the formatting items stayed", () -> page.actionMode() == null);
            page.longPress("Hospital course");
            FesrScreen.await("no Insert section item", () -> page.actionMode() != null && page.actionMode().getMenu().findItem(R.id.insert_section_action) != null);
            page.actionMode().getMenu().performIdentifierAction(R.id.insert_section_action, 0);
            FesrScreen.await("the section items stayed", () -> page.actionMode() == null);
            page.longPress(null);
            FesrScreen.await("no Move section up item", () -> page.actionMode() != null && page.actionMode().getMenu().findItem(R.id.move_section_up_action) != null);
            page.actionMode().getMenu().performIdentifierAction(R.id.move_section_up_action, 0);
            shadowOf(edit).clickMenuItem(android.R.id.home);
            FesrScreen.await("no exit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_editor_exit_saveDraft).performClick();
            FesrScreen.await("the edit was not returned", () -> local.servers.state.returns.size() == 2);
            assertEquals(List.of("1001 SUSPEND", "1001 SUSPEND"), local.servers.state.returns);
            String returned = new String(FftDocuments.of(local.servers).jobs.get("1001").text, StandardCharsets.UTF_8);
            assertTrue(returned, returned.contains("Primary care in one week.") && !returned.contains("QAMARKER"));
            assertTrue(returned, returned.contains("Chest pain <content styleCode=\"Bold\">overnight</content>; discharged home."));
            assertTrue("the new section is not first: " + returned, returned.indexOf("</section>") < returned.indexOf("<title>Hospital course</title>"));

            // Signed, the page's own checks pass (no empty section, no QA marker) and the screen closes.
            SignDocumentActivity sign = openPendingJob(nav);
            FesrScreen.awaitPageText(sign.findViewById(R.id.cda_text), "the sign screen's page lacks the edit", text -> text.contains("Primary care in one week."));
            shadowOf(sign).clickMenuItem(R.id.action_sign_document);
            FesrScreen.await("the sign screen stayed open", sign::isFinishing);

            // The document worker returns the job to FFT as signed.
            FesrScreen.await("the job was not signed", () -> local.servers.state.returns.size() == 3);
            assertEquals(List.of("1001 SUSPEND", "1001 SUSPEND", "1001 SIGN"), local.servers.state.returns);

            // Within the signing delay, the signed document opened from the sent list is unsigned at FFT.
            nav.onNavigationDrawerItemSelected(R.string.value_sent);
            Intent signed = null;
            for (int i = 0; i < 200 && signed == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                View row = HistoricalDocumentsTest.row(nav.findViewById(R.id.documents_list_view), "Doe, Jane");
                if (row != null) {
                    row.performClick();
                    signed = shadowOf(nav).getNextStartedActivity();
                }
            }
            SignDocumentActivity unsign = Robolectric.buildActivity(SignDocumentActivity.class, signed).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(unsign).clickMenuItem(R.id.action_unsign_document);
            for (int i = 0; i < 200 && !unsign.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(List.of("1001 SUSPEND", "1001 SUSPEND", "1001 SIGN", "1001 UNSIGN"), local.servers.state.returns);
            assertEquals("AWAITING_SIGNATURE", local.servers.state.job("1001").state);
        }
    }

    /** A tap: the screen's buttons act on the touch's release. */
    private static void touch(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app at its splash, which sets up the speech SDK and so loads its native library, as on a
     * device: the sign screen reads its formatted document through it.
     */
    static void startAtSplash() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        for (int i = 0; i < 200 && splash.findViewById(R.id.splash_login_button) == null && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens Jane Doe's job from the pending-signature list. */
    static SignDocumentActivity openPendingJob(NavActivity nav) throws InterruptedException {
        return openPendingScreen(nav).get();
    }

    /** Opens Jane Doe's job from the pending-signature list; the screen's lifecycle is the test's to drive. */
    static ActivityController<SignDocumentActivity> openPendingScreen(NavActivity nav) throws InterruptedException {
        nav.onNavigationDrawerItemSelected(R.string.value_pending_signature);

        Intent open = null;
        for (int i = 0; i < 200 && open == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ViewGroup list = nav.findViewById(R.id.documents_list_view);
            for (int row = 0; list != null && row < list.getChildCount(); row++) {
                if (LocalApp.texts(list.getChildAt(row)).contains("Doe, Jane")) {
                    list.getChildAt(row).performClick();
                    open = shadowOf(nav).getNextStartedActivity();
                }
            }
        }
        assertNotNull("the job was not opened", open);
        ActivityController<SignDocumentActivity> sign = Robolectric.buildActivity(SignDocumentActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return sign;
    }
}
