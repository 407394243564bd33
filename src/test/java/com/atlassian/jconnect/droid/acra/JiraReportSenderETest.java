/*
 * Checks end to end that a crash is reported as a Jira issue. The crash is raised, handed to ACRA,
 * and confirmed through the crash dialog. The shadow scheduler runs ACRA's sender inline, and the
 * local servers from LocalApp record the resulting request and issue for the assertions.
 * crashAndSendTheReport and last are public so other tests can reuse them.
 */
package com.atlassian.jconnect.droid.acra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.atlassian.jconnect.droid.ApiInit;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.gui.settings.CrashActivity;
import com.talmezo.fluencyflex.gui.startup.CrashReportDialogExtended;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalState;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JiraReportSenderETest.ShadowRunningJobScheduler.class)
public class JiraReportSenderETest {

    /** A job scheduler that hands the work enqueued for ACRA's sender service to it at once. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowRunningJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * ACRA queues its sender as a job. For SenderService, the protected onHandleWork is
         * invoked by reflection on a freshly set-up service, so the report is sent inside this
         * enqueue call. Every job, the sender's included, is still passed to the superclass so the
         * scheduler records it.
         */
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            if (job.getService().getClassName().equals(SenderService.class.getName())) {
                try {
                    Method onHandleWork = SenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
                    onHandleWork.setAccessible(true);
                    onHandleWork.invoke(Robolectric.setupService(SenderService.class), work.getIntent());
                } catch (ReflectiveOperationException e) {
                    // A reflection failure becomes an unchecked exception, so the test fails
                    // instead of silently skipping the send.
                    throw new IllegalStateException(e);
                }
            }
            return super.enqueue(job, work);
        }
    }

    @Test
    public void aCrashIsReportedThroughTheDialogAsAJiraIssueWithItsReportFiles() throws Exception {
        try (LocalApp local = new LocalApp()) {
            crashAndSendTheReport();

            // The wait is at most 20 seconds. The first recorded request is expected to start with
            // the create path and then a newline.
            String request = local.servers.state.jiraConnectRequests.poll(20, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("/rest/jconnect/1.0/issue/create\n"));
            assertTrue(request, request.contains("\"isCrash\":true"));
            LocalState.Issue issue = last(local.servers.state.jiraIssues);
            assertEquals("Defect", issue.type);
            assertTrue(issue.description, issue.description.contains("Simulated crash from QA"));
            // (?s) lets . cross line breaks, so the memory line can sit anywhere in the
            // description.
            assertTrue(issue.description, issue.description.matches("(?s).*\\d+MB avaliable out of \\d+MB total.*"));
            // The stack trace attachment must name CrashActivity.onCreate, the frame where the
            // simulated crash is thrown.
            assertTrue(text(issue, "stacktrace.txt"), text(issue, "stacktrace.txt").contains("at " + CrashActivity.class.getName() + ".onCreate"));
            assertNotNull(text(issue, "Logs.zip"));
        }
    }

    /**
     * The QA build's simulated crash: ACRA's handler (here called as the uncaught-exception handler
     * would, without ending the process) shows the crash dialog; OK sends the report.
     */
    public static void crashAndSendTheReport() throws InterruptedException {
        // The order matters: Jira connect is initialised with the report sender before the crash,
        // so the report goes through it.
        Application application = RuntimeEnvironment.getApplication();
        // Jira connect read its server from the manifest at start; LocalApp has pointed it here since.
        ApiInit.init(application, new JiraReportSenderE(application));
        // Setting up CrashActivity throws. assertThrows both checks that it threw and returns the
        // exception for ACRA.
        IllegalArgumentException crash = assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(CrashActivity.class).setup());
        ACRA.getErrorReporter().handleException(crash);
        Intent dialog = null;
        // Polls at most 400 times, 50 ms apart, so about 20 seconds. Each round idles the main
        // looper so ACRA's posted work runs, then takes the next started activity. If none starts,
        // dialog stays null and the next line throws.
        for (int i = 0; i < 400 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = shadowOf(application).getNextStartedActivity();
        }
        assertEquals(CrashReportDialogExtended.class.getName(), dialog.getComponent().getClassName());
        // The dialog activity is built from the intent ACRA started, so it gets the report details
        // that intent carries.
        Robolectric.buildActivity(CrashReportDialogExtended.class, dialog).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the send that the OK button posts to the main looper run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws on an empty list; callers use it only after an issue has been recorded.
     */
    public static LocalState.Issue last(List<LocalState.Issue> issues) {
        return issues.get(issues.size() - 1);
    }

    /**
     * Returns null when no attachment has that name. Content is decoded as UTF-8, so a binary file
     * such as Logs.zip is only checked for presence.
     */
    private static String text(LocalState.Issue issue, String attachment) {
        for (LocalState.Attachment file : issue.attachments) {
            if (file.filename.equals(attachment)) {
                return new String(file.content, StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
