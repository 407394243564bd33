package com.atlassian.jconnect.droid.acra;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.atlassian.jconnect.droid.ApiInit;
import com.talmezo.fluencyflex.LocalApp;

import java.util.concurrent.TimeUnit;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JiraReportSenderETest {

    @Test
    public void sendPostsTheCrashAsAnIssueWithItsReportFiles() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Application application = RuntimeEnvironment.getApplication();
            JiraReportSenderE sender = new JiraReportSenderE(application);
            ApiInit.init(application, sender);
            // ACRA's collector fills every field of a report
            CrashReportData report = new CrashReportData();
            for (ReportField field : ReportField.values()) {
                report.putString(field, field.name());
            }
            report.putString(ReportField.STACK_TRACE, "java.lang.IllegalStateException: no dictation session");
            report.putString(ReportField.AVAILABLE_MEM_SIZE, "1073741824");
            report.putString(ReportField.TOTAL_MEM_SIZE, "2147483648");

            sender.send(report);

            String request = local.servers.state.jiraConnectRequests.poll(20, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("/rest/jconnect/1.0/issue/create\n"));
            assertTrue(request, request.contains("\"isCrash\":true"));
            assertTrue(request, request.contains("1024MB avaliable out of 2048MB total"));
            assertTrue(request, request.contains("filename=\"stacktrace.txt\""));
            assertTrue(request, request.contains("no dictation session"));
        }
    }
}
