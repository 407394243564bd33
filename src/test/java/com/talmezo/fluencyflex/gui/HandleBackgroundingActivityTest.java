/*
 * A crash while offline must not reach Jira, and must be sent after the network comes back. The
 * test signs in and clears the active network on the shadow ConnectivityManager, then checks that
 * a crash adds no Jira issue on the local server. It then restores the original NetworkInfo and
 * starts a NavActivity. It hands only that activity's receiver a connectivity intent, then polls
 * until the last recorded issue has an attachment. The steps must run in this order: go offline,
 * count, crash, go online, start the screen, broadcast, poll.
 */
package com.talmezo.fluencyflex.gui;

import static com.atlassian.jconnect.droid.acra.JiraReportSenderETest.crashAndSendTheReport;
import static com.atlassian.jconnect.droid.acra.JiraReportSenderETest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.atlassian.jconnect.droid.acra.JiraReportSenderETest;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import localserver.LocalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * A crash while offline: the report is kept on the device, and the next screen to start once
 * connected sends it to Jira (SendOfflineJiraReport).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JiraReportSenderETest.ShadowRunningJobScheduler.class)
public class HandleBackgroundingActivityTest {

    @Test
    public void aCrashWhileOfflineIsKeptAndSentToJiraAtTheNextStart() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Intent nav = LocalApp.signIn();
            Application application = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The live network info is saved here because it is needed again later to put the
            // device back online.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            // This baseline is taken after going offline and before the crash. An equal count
            // afterwards shows nothing was posted while offline.
            int issues = local.servers.state.jiraIssues.size();

            crashAndSendTheReport();
            assertEquals(issues, local.servers.state.jiraIssues.size());

            // back online, the next screen starts; the system hands it the sticky connectivity broadcast
            shadowOf(connectivity).setActiveNetworkInfo(online);
            NavActivity next = Robolectric.buildActivity(NavActivity.class, nav).setup().get();
            // Of all receivers registered on the application, only the new activity's
            // networkStateChangedReceiver gets onReceive, called directly. Other receivers get
            // nothing.
            for (ShadowApplication.Wrapper receiver : shadowOf(application).getRegisteredReceivers()) {
                if (receiver.broadcastReceiver == next.networkStateChangedReceiver) {
                    receiver.broadcastReceiver.onReceive(next, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }
            // Polls at most 400 times with a 50 ms sleep, about 20 seconds. Each pass idles the
            // main looper so posted work runs. It stops as soon as the last issue has an
            // attachment.
            for (int i = 0; i < 400 && last(local.servers.state.jiraIssues).attachments.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            LocalState.Issue issue = last(local.servers.state.jiraIssues);
            assertEquals("FMANDROID", issue.project);
            assertEquals("Defect", issue.type);
            // Only the prefix up to the account and "@" is fixed. What follows may vary.
            assertTrue(issue.summary, issue.summary.startsWith("Crash: " + LocalApp.ACCOUNT + "@"));
            assertTrue(issue.description, issue.description.contains("Simulated crash from QA"));
            assertEquals("Log.zip", issue.attachments.get(0).filename);
        }
    }
}
