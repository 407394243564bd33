package com.atlassian.jconnect.droid.acra;

import android.content.Context;

import com.atlassian.jconnect.droid.net.params.CreateIssueParams;
import com.google.common.base.Strings;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;

import java.io.UnsupportedEncodingException;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

/**
 * Stand-in for the ACRA crash sender of the Jira Mobile Connect library core, which no registry
 * serves. ACRA hands each report to send(CrashReportData); the subclass builds and posts the
 * issue. The helpers write Jira wiki markup and add text files to a multipart request. ApiInit
 * stores the configuration in ACRA's custom data under the CF_ names.
 */
public abstract class JiraReportSender implements ReportSender {

    public static final String CF_UUID = "uuid";
    public static final String CF_UDID = "udid";
    public static final String CF_SERVER_URL = "serverURL";
    public static final String CF_PROJECT_KEY = "projectKey";
    public static final String CF_API_KEY = "apiKey";

    protected JiraReportSender(Context context) {
    }

    /**
     * The subclass reads report fields as texts; a field ACRA did not collect (one its
     * configuration leaves out, or whose collector failed) is handed over empty, since ACRA's
     * getProperty fails on an absent field.
     */
    @Override
    public void send(Context context, CrashReportData report) {
        for (ReportField field : ReportField.values()) {
            if (!report.containsKey(field)) {
                report.putString(field, "");
            }
        }
        send(report);
    }

    public abstract void send(CrashReportData report);

    public abstract String getFirstLine(String stackTrace);

    protected abstract String generateDescription(CrashReportData report);

    protected abstract CreateIssueParams prepareBuilder(CrashReportData data);

    protected abstract MultipartEntityBuilder prepareEnvironment(CrashReportData data, CreateIssueParams createIssueParams);

    /**
     * Adds text as a file part named after the file; a missing text gives an empty file.
     */
    protected void addPretendFileToMultipart(MultipartEntityBuilder entity, String fileName, String text)
            throws UnsupportedEncodingException {
        entity.addPart(fileName, new ByteArrayBody(Strings.nullToEmpty(text).getBytes("UTF-8"),
                ContentType.create("text/plain", "UTF-8"), fileName));
    }

    protected static void appendLine(StringBuilder builder, String label, String value) {
        builder.append(bold(label)).append(' ').append(value).append('\n');
    }

    protected static String bold(String text) {
        return "*" + text + "*";
    }

    protected static String code(String text) {
        return "{code}\n" + text + "\n{code}";
    }

    protected static String quote(String text) {
        return "{quote}\n" + text + "\n{quote}";
    }

    protected static String noformat(String text) {
        return "{noformat}\n" + text + "\n{noformat}";
    }
}
