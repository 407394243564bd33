package com.atlassian.jconnect.droid;

import android.app.Application;
import android.content.Context;

import com.atlassian.jconnect.droid.acra.JiraReportSender;
import com.atlassian.jconnect.droid.config.BaseConfig;
import com.atlassian.jconnect.droid.config.UniqueId;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

/**
 * Stand-in for the set-up of the Jira Mobile Connect library core, which no registry serves:
 * starts ACRA with the application's own crash settings, makes the given sender its only report
 * sender and hands the sender the configured server, project, API key and device ids as ACRA
 * custom data.
 */
public final class ApiInit {

    private static ReportSender reportSender;

    private ApiInit() {
    }

    public static void init(Application application, ReportSender sender) {
        reportSender = sender;
        // the sender's settings.txt holds the system and secure settings, which ACRA leaves out by default
        ACRA.init(application, new ConfigurationBuilder(application)
                .setReportSenderFactoryClasses(SenderFactory.class)
                .setReportField(ReportField.SETTINGS_SYSTEM, true)
                .setReportField(ReportField.SETTINGS_SECURE, true));

        BaseConfig config = new BaseConfig(application);
        UniqueId uniqueId = config.uniqueId();
        ErrorReporter errorReporter = ACRA.getErrorReporter();
        errorReporter.putCustomData(JiraReportSender.CF_SERVER_URL, config.getServerUrl());
        errorReporter.putCustomData(JiraReportSender.CF_PROJECT_KEY, config.getProjectKey());
        errorReporter.putCustomData(JiraReportSender.CF_API_KEY, config.getApiKey());
        errorReporter.putCustomData(JiraReportSender.CF_UUID, uniqueId.getUuid());
        errorReporter.putCustomData(JiraReportSender.CF_UDID, uniqueId.getUdid());
    }

    /**
     * ACRA builds its senders from factory classes; this one hands over the sender given to init.
     */
    public static final class SenderFactory implements ReportSenderFactory {
        @Override
        public ReportSender create(Context context, ACRAConfiguration config) {
            return reportSender;
        }
    }
}
