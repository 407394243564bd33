/*
 * Turns an ACRA crash report into an issue on a JIRA server, or stores it in preferences when the
 * device has no connected network. send drives the flow. prepareBuilder sets the
 * customer1/customer2 fields from the logged-in user or from saved preferences, logs device and
 * memory details, zips the local logs and builds the create-issue parameters. prepareEnvironment
 * then turns those parameters into a multipart body with several text attachments, which is
 * uploaded through HttpClientExtended. The returned issue is kept with IssuePersister unless its
 * key is missing or is CRASHES-DISABLED, and getFirstLine reads the customer fields, so it depends
 * on them having been set first.
 */
package com.atlassian.jconnect.droid.acra;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.net.HttpClientExtended;
import com.atlassian.jconnect.droid.net.params.CreateIssueParams;
import com.atlassian.jconnect.droid.net.params.CreateIssueParamsExtended;
import com.atlassian.jconnect.droid.persistence.IssuePersister;
import com.atlassian.jconnect.droid.service.FeedbackAttachment;
import com.google.common.base.Strings;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;

import java.io.UnsupportedEncodingException;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraReportSenderE extends JiraReportSender {

    /**
     * Line separator used in the environment and settings attachment texts that prepareEnvironment
     * builds.
     */
    private static final char EOL = '\n';
    /**
     * Username and company id of the reporting customer, held as text. Both start empty and are
     * overwritten on each report by prepareBuilder and prepareEnvironment, and getFirstLine falls
     * back to them when no user is logged in.
     */
    private String customer1 = "";
    private String customer2 = "";
    /**
     * Context passed to the constructor; send uses it for the connectivity check and
     * IssuePersister, and prepareBuilder uses it to get the ActivityManager.
     */
    private Context context = null;

    /**
     * Returns true only when an active network exists and reports itself connected.
     * getActiveNetworkInfo gives null when there is no default network, and that case counts as
     * offline.
     */
    private boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.isConnected())
                return true;
        }
        return false;
    }

    /**
     * Comma-separated list of the device's ABIs: on Lollipop and later the full SUPPORTED_ABIS
     * array, before that the primary and secondary CPU ABI.
     */
    private static String getSupportedABIs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return StringUtils.join(Build.SUPPORTED_ABIS, ",");
        else
            return StringUtils.join(new String[]{Build.CPU_ABI, Build.CPU_ABI2}, ",");
    }

    private static final Logger logger = LoggerFactory.getLogger(JiraReportSenderE.class
            .getSimpleName());
    public static final String TAG = JiraReportSenderE.class.getName();
    /**
     * Keys used in prepareBuilder to read the server URL, project key, API key and the uuid and
     * udid from ACRA's custom data.
     */
    public static final String CF_UUID = "uuid";
    public static final String CF_UDID = "udid";
    public static final String CF_SERVER_URL = "serverURL";
    public static final String CF_PROJECT_KEY = "projectKey";
    public static final String CF_API_KEY = "apiKey";

    /**
     * Keeps its own reference to the context as well as passing it to the parent sender.
     */
    public JiraReportSenderE(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the issue description: app identity, stack trace, display, storage, private files
     * path, and, when present, user email and dumpsys memory info. Labels and values go through
     * the inherited appendLine and formatting helpers.
     */
    @Override
    protected String generateDescription(final CrashReportData report) {
        final StringBuilder description = new StringBuilder();

        description.append("This is an automated bug report. " +
                "A summary is given here and detailed data is contained in attatchments.").append('\n').append('\n');

        appendLine(description, "App Package Name:", report.getProperty(ReportField.PACKAGE_NAME));
        appendLine(description, "App Version Code:", report.getProperty(ReportField.APP_VERSION_CODE));
        appendLine(description, "App Version Name:", report.getProperty(ReportField.APP_VERSION_NAME));
        description.append('\n');

        appendLine(description, "Stack Trace:", code(report.getProperty(ReportField.STACK_TRACE)));
        appendLine(description, "Display:", quote(report.getProperty(ReportField.DISPLAY)));

        // parseLong throws NumberFormatException if either size property is null or not a plain
        // integer, and that exception ends the description build.
        long availableSpaceBytes = Long.parseLong(report.getProperty(ReportField.AVAILABLE_MEM_SIZE));
        long totalSpaceBytes = Long.parseLong(report.getProperty(ReportField.TOTAL_MEM_SIZE));
        description.append(bold("Hard Disk Space:"));
        // Byte counts become whole megabytes by dividing by 0x100000 (1,048,576) and truncating,
        // so 5,767,168 bytes prints as 5MB.
        description.append(availableSpaceBytes / 0x100000L)
                .append("MB avaliable out of ")
                .append(totalSpaceBytes / 0x100000L)
                .append("MB total");
        description.append('\n');
        appendLine(description, "App Private Files Path:", report.getProperty(ReportField.FILE_PATH));

        final String userEmail = report.getProperty(ReportField.USER_EMAIL);
        // The email line is left out when the field is null, empty or the literal "N/A".
        if (!Strings.isNullOrEmpty(userEmail) && !userEmail.equals("N/A")) {
            appendLine(description, "User Email:", userEmail);
        }

        String dumpsysMeminfo = report.getProperty(ReportField.DUMPSYS_MEMINFO);
        // Memory info gets its own block, set off by a blank line, only when it was collected.
        if (!Strings.isNullOrEmpty(dumpsysMeminfo)) {
            description.append('\n');
            appendLine(description, "System Memory Information:", noformat(dumpsysMeminfo));
        }

        return description.toString();

    }

    /**
     * Builds the summary as "Crash report - username@companyId" and ignores the stack trace
     * argument. With a logged-in user that user's values are read directly. Otherwise it uses the
     * customer fields from the last prepareBuilder or prepareEnvironment call, giving "Crash
     * report - @" if neither has run yet.
     */
    @Override
    public String getFirstLine(String stackTrace) {
        // Without a logged-in user fall back to the saved customer values
        if (DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser() == null) {
            return "Crash report - " + customer1 + "@" + customer2;
        }
        return "Crash report - "
                + DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername()
                + "@"
                + DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getCompanyId();
    }

    /**
     * Gathers everything for the create-issue request and must run before prepareEnvironment,
     * which receives its result in send. As side effects it logs device and memory details and
     * regenerates the log archive.
     */
    @Override
    protected CreateIssueParams prepareBuilder(CrashReportData data) {

        // Prepare Customer 1 and 2
        if (DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser()!=null &&
                DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getCompanyId() != 0) {
            // The current user's values are used only when a user exists and has a non-zero
            // company id. A user whose company id is 0 falls back to the saved preference values,
            // as does having no user at all.
            customer2 = String.valueOf(DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getCompanyId());
            customer1 = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername();
        } else {
            PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            customer2 = String.valueOf(preferenceManager.getSavedCompanyId());
            customer1 = preferenceManager.getSavedUsername();
        }

        // print device and os details
        logger.info(
                "\nMODEL: "              + android.os.Build.MODEL
                + "\nDEVICE: "           + android.os.Build.DEVICE
                + "\nBRAND: "            + android.os.Build.BRAND
                + "\nDISPLAY: "          + android.os.Build.DISPLAY
                + "\nBOARD: "            + android.os.Build.BOARD
                + "\nHOST: "             + android.os.Build.HOST
                + "\nMANUFACTURER: "     + android.os.Build.MANUFACTURER
                + "\nPRODUCT: "          + android.os.Build.PRODUCT
                + "\nOS: "               + android.os.Build.VERSION.RELEASE
                + "\nSDK: "              + android.os.Build.VERSION.SDK_INT
                + "\nARCH: "             + System.getProperty("os.arch")
                + "\nCPU_ABI: "          + getSupportedABIs()
        );

        // print memory usage
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // isLowRamDevice exists only from API 19 (KitKat), so older devices skip this line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            logger.info("Is a low RAM device? " + actManager.isLowRamDevice());
        }
        logger.info("Total heap allocation allowed (MB): " + actManager.getMemoryClass());
        logger.info("Total heap allocation allowed in largeHeap mode (MB): " + actManager.getLargeMemoryClass());
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem exists only from API 16 (Jelly Bean), so older devices log the other fields
        // without it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            logger.info( "Total memory: " + memInfo.totalMem + ", Available memory: " + memInfo.availMem +
                    ", Low memory threshold: " + memInfo.threshold + ", Is low on memory: " + memInfo.lowMemory);
        } else {
            logger.info("Available memory: " + memInfo.availMem +
                    ", Low memory threshold: " + memInfo.threshold + ", Is low on memory: " + memInfo.lowMemory);
        }
        logger.info("Available processors: " + Runtime.getRuntime().availableProcessors());


        ErrorReporter errorReporter = ACRA.getErrorReporter();
        // Server URL, project key and API key come from ACRA's custom data under the CF_ keys, as
        // do the uuid and udid set just below.
        final CreateIssueParamsExtended.Builder createIssueBuilder = new CreateIssueParamsExtended.Builder(
                errorReporter.getCustomData(CF_SERVER_URL),
                errorReporter.getCustomData(CF_PROJECT_KEY),
                errorReporter.getCustomData(CF_API_KEY)
        );
        createIssueBuilder.uuid(errorReporter.getCustomData(CF_UUID));
        createIssueBuilder.udid(errorReporter.getCustomData(CF_UDID));
        createIssueBuilder.appVersion(data.getProperty(ReportField.APP_VERSION_CODE));
        createIssueBuilder.appPackageName(data.getProperty(ReportField.PACKAGE_NAME));
        // getFirstLine relies on customer1 and customer2, which the block above has just set.
        createIssueBuilder.summary(getFirstLine(data.getProperty(ReportField.STACK_TRACE)));
        createIssueBuilder.description(generateDescription(data));
        createIssueBuilder.isCrash(true);
        createIssueBuilder.type("Defect");
        createIssueBuilder.Customer2(customer2);
        createIssueBuilder.Customer1(customer1);


        // ZipLog does all its work in its constructor, writing Log.zip into the data directory,
        // and the object itself is not kept. Any exception, including one from fetching the
        // provider, is only logged, and the provider stays null if that lookup fails.
        LocalStorageLocationProvider localStorageLocationProvider = null;
        try {
            localStorageLocationProvider = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider();
            logger.info("Calling ZipLog");
            new ZipLog(localStorageLocationProvider.getLocalStoragePathForLogs(), localStorageLocationProvider.getLocalStoragePathForData());
        } catch (Exception e) {
            logger.info("Error in zipping the log file:", e);
        }

        // attach the zipped logs

        if(localStorageLocationProvider != null)
        {
            try {
                FeedbackAttachment feedbackAttachment = FeedbackAttachment.temporary("Logs.zip", localStorageLocationProvider.getLocalStoragePathForData() + "/Log.zip");
                createIssueBuilder.addAttachment(feedbackAttachment);
                logger.info("Adding logs as attachment:" + localStorageLocationProvider.getLocalStoragePathForData() + "/Log.zip");

            } catch (Exception e) {
                logger.error("Error in attaching log file", e);
            }

        }

        return createIssueBuilder.build();
    }

    /**
     * Builds the multipart request body from the issue parameters and adds eight generated text
     * files. They hold environment, settings, stack trace, build, display, configuration and
     * device feature data.
     */
    @Override
    protected MultipartEntityBuilder prepareEnvironment(CrashReportData data, CreateIssueParams createIssueParams) {
        // Prepare Customer 1 and 2
        if (DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser()!=null &&
                DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getCompanyId() != 0) {
            // Repeats prepareBuilder's customer selection, so the Customer1/Customer2 lines
            // reflect the login state at this moment.
            customer2 = String.valueOf(DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getCompanyId());
            customer1 = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername();
        } else {
            PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            customer2 = String.valueOf(preferenceManager.getSavedCompanyId());
            customer1 = preferenceManager.getSavedUsername();
        }

        //All our fields
        final StringBuilder filenameTailEnvironment = new StringBuilder();
        filenameTailEnvironment.append("== Environment Data ==").append(EOL);
        appendLine(filenameTailEnvironment, "Customer1: ", customer1);
        appendLine(filenameTailEnvironment, "Customer2: ", customer2);
        appendLine(filenameTailEnvironment, "Phone Brand: ", data.getProperty(ReportField.BRAND));
        appendLine(filenameTailEnvironment, "Phone Model: ", data.getProperty(ReportField.PHONE_MODEL));
        appendLine(filenameTailEnvironment, "Product: ", data.getProperty(ReportField.PRODUCT));
        appendLine(filenameTailEnvironment, "Available Hard Drive Storage: ", data.getProperty(ReportField.AVAILABLE_MEM_SIZE));
        appendLine(filenameTailEnvironment, "Total Hard Drive Storage: ", data.getProperty(ReportField.TOTAL_MEM_SIZE));

        // The ACRA environment property is appended as is, after the labelled fields.
        filenameTailEnvironment.append(EOL)
                .append("== Extra Data ==").append(EOL)
                .append(data.getProperty(ReportField.ENVIRONMENT));

        final StringBuilder filenameTailSettingsSystem = new StringBuilder();
        filenameTailSettingsSystem.append("== System Settings ==").append(EOL)
                .append(data.getProperty(ReportField.SETTINGS_SYSTEM))
                .append(EOL).append(EOL)
                .append("== Secure Settings ==").append(EOL)
                .append(data.getProperty(ReportField.SETTINGS_SECURE));

        // If adding a part throws UnsupportedEncodingException, the remaining parts are skipped
        // and the entity is returned with only the parts added so far.
        final MultipartEntityBuilder multipartEntity = createIssueParams.toMultipartEntity();
        try {
            addPretendFileToMultipart(multipartEntity, "environment.txt", filenameTailEnvironment.toString());
            addPretendFileToMultipart(multipartEntity, "settings.txt", filenameTailSettingsSystem.toString());
            addPretendFileToMultipart(multipartEntity, "stacktrace.txt", data.getProperty(ReportField.STACK_TRACE));
            addPretendFileToMultipart(multipartEntity, "build.txt", data.getProperty(ReportField.BUILD));
            addPretendFileToMultipart(multipartEntity, "display.txt", data.getProperty(ReportField.DISPLAY));
            addPretendFileToMultipart(multipartEntity, "initial_configuration.txt", data.getProperty(ReportField.INITIAL_CONFIGURATION));
            addPretendFileToMultipart(multipartEntity, "crash_configuration.txt", data.getProperty(ReportField.CRASH_CONFIGURATION));
            addPretendFileToMultipart(multipartEntity, "device_features.txt", data.getProperty(ReportField.DEVICE_FEATURES));
        } catch (UnsupportedEncodingException ignored) {
            logger
                    .error("Could not find UTF-8 charset. Apparently it did not exist...");

        }

        return multipartEntity;
    }

    /**
     * Offline reports are saved and not sent. Online, the parameters are built first because
     * prepareEnvironment turns them into the multipart body, and the created issue is read from
     * the upload's response.
     */
    @Override
    public void send(final CrashReportData report) {
        // Offline the report is kept for HandleBackgroundingActivity.SendOfflineJiraReport, which
        // sends it once the app is connected again.
        if (!getConnectivityStatus(context)) {
            PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            // The offline copy is stored under the saved username and company id from preferences,
            // not the logged-in user, and holds the whole report as JSON text.
            preferenceManager.setCrashReportOffline(preferenceManager.getSavedUsername(),
                    String.valueOf(preferenceManager.getSavedCompanyId()), report.toJSON().toString());
            return;
        }

        final CreateIssueParams createIssueParams = prepareBuilder(report);
        System.out.println("report data:" + report);
        final MultipartEntityBuilder multipartEntity = prepareEnvironment(report, createIssueParams);

        final HttpClientExtended client = new HttpClientExtended();
        // The created issue is read back from the upload's response.
        final HttpResponse response = client.connect(multipartEntity.build(), createIssueParams);
        Issue createdIssue = client.getIssue(response);
        client.close();

        // Nothing is persisted when no issue came back, when its key is null, or when the key is
        // "CRASHES-DISABLED".
        if (createdIssue != null) {
            String key = createdIssue.getKey();
            if (key != null)
                if (!key.equals("CRASHES-DISABLED"))
                {
                    logger.debug("calling issuePersister");
                    IssuePersister issuePersister = new IssuePersister(this.context);
                    issuePersister.addCreatedIssue(createdIssue);
                }
        }
    }

}
