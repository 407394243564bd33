/*
 * Files a Jira issue for either an app crash or user feedback, and once Jira returns a ticket key
 * it passes the collected attachment paths to CreateJiraAttachment for upload. The constructor
 * sets the mode: non-null CrashReportData means crash mode, and otherwise init reads feedback
 * fields from its arguments. init builds the JSON payload by string concatenation and posts it
 * with a Basic auth header from getSecret. On success it removes the matching QueueWorkerRecord
 * from the issue manager's queue. On an error response or exception it adds that record to the
 * queue so a later run can retry with the same internal id.
 */
package com.talmezo.fluencyflex.gui.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.atlassian.jconnect.droid.acra.ZipLog;
import com.atlassian.jconnect.droid.service.FeedbackAttachment;
import com.google.gson.Gson;
import com.talmezo.fluencyflex.BuildConfig;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.IssueType;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.QueueWorkerRecord;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance handles one report: init stores the ticket key, attachment paths and queue record
 * in fields, so a second call on the same object reuses the queue record built by the first.
 */
public class CreateJiraReport {
    protected static final char EOL = '\n';
    private static final Logger logger = LoggerFactory.getLogger(CreateJiraReport.class.getSimpleName());
    /**
     * Divisor for turning byte counts into megabytes; integer division drops any remainder.
     */
    protected static final long BYTES_PER_MEGABYTE = 1024 * 1024;
    CrashReportData crashReportData;
    QueueWorkerRecord queueWorkerRecord;
    /**
     * Filled by init. In crash mode it comes from getAttachment; in feedback mode it holds the
     * caller's image paths plus any log zip. It is then passed to the queue record and to
     * CreateJiraAttachment.
     */
    Set<String> attachmentPaths = null;
    /**
     * Set from the "key" field of Jira's response on success and left empty otherwise.
     */
    String ticketNumber = "";
    /**
     * Carried into every QueueWorkerRecord this instance builds, so a queued report and its retry
     * share one id.
     */
    private String internalId;
    /**
     * Only assigned inside getAttachment; init's feedback branch reads it to decide whether to add
     * the log zip.
     */
    LocalStorageLocationProvider localStorageLocationProvider;
    public CreateJiraReport(CrashReportData cr){
        this.crashReportData=cr;

        // internalId is always null on a freshly built object, so every instance made through this
        // constructor gets a new random UUID.
        if(internalId==null){
            internalId= UUID.randomUUID().toString();
        }
    }

    /**
     * A log line that includes its own EOL.
     *
     * @param sb
     *            The buffer to be appended to.
     * @param key
     *            The key of the line.
     * @param value
     *            The value of the line.
     */
    protected void appendLine(StringBuilder sb, String key, String value) {
        // With key "App Version Code:" and value "42" this appends "*App Version Code:* 42"
        // followed by a newline.
        sb.append(bold(key));
        sb.append(value).append(EOL);
    }

    /**
     * Wraps the key in Jira wiki-markup bold plus a trailing space, e.g. "Display:" becomes
     * "*Display:* ".
     */
    protected static String bold(String key){
        return "*"+key+"* ";
    }
    protected static String code(String value) {
        // The newlines put the {code} markers on their own lines so the stack trace keeps its line
        // layout inside the block.
        return "{code}" + EOL + value + EOL + "{code}";
    }

    protected static String noformat(String value) {
        return "{noformat}" + EOL + value + EOL + "{noformat}";
    }

    protected static String quote(String value) {
        return "{quote}" + EOL + value + EOL + "{quote}";
    }

    /**
     * Builds the crash-mode description in Jira wiki markup: build identifiers, the stack trace in
     * a code block, the build display string and memory figures. Returns an empty string when no
     * crash data is held.
     */
    protected String generateDescription(){
        if (crashReportData==null){
            return "";
        }
        final StringBuilder r = new StringBuilder();

        r.append(
                "This is an automated bug report. A summary is given here and detailed data is contained in attatchments.\n\n");
        appendLine(r, "App Package Name:", BuildConfig.APPLICATION_ID);
        appendLine(r, "App Version Code:", String.valueOf(BuildConfig.VERSION_CODE));
        appendLine(r, "App Version Name:", BuildConfig.VERSION_NAME);
        r.append(EOL);
        appendLine(r, "Stack Trace:",
                code(crashReportData.getProperty(ReportField.STACK_TRACE)));
        appendLine(r, "Display:",
                (quote(android.os.Build.DISPLAY)));

        // Memory is read through the ActivityManager of the injected application context, so the
        // data access component must be set up before a report is built.
        ActivityManager activityManager = (ActivityManager) DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long availableBytes = memoryInfo.availMem;
        long totalBytes = memoryInfo.totalMem;

        // Both figures are floored to whole megabytes, e.g. availMem 1610612736 / 1048576 gives
        // "1536MB".
        r.append(bold("Hard Disk Space:")).append(availableBytes / (BYTES_PER_MEGABYTE)).append("MB avaliable out of ").append(totalBytes / (BYTES_PER_MEGABYTE)).append("MB total").append(EOL);

        return r.toString();
    }

    /**
     * Returns a set holding at most one path, <data dir>/Log.zip, after running ZipLog with the
     * logs directory and the data directory. Any exception, including a failed provider lookup, is
     * logged and an empty set is returned.
     */
    private HashSet<String> getAttachment(){
        HashSet<String> attachements = new HashSet<>();
        // Reset first so that a failed lookup below leaves the field null, which init's feedback
        // branch checks.
        localStorageLocationProvider =null;
        try{
            localStorageLocationProvider= DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider();
            File oldLogs=new File(localStorageLocationProvider.getLocalStoragePathForData()+"/Log.zip");
            // Registers the zip path for deletion when the JVM exits normally.
            oldLogs.deleteOnExit();
            logger.info("Calling ZipLog");
            ZipLog log=new ZipLog(localStorageLocationProvider.getLocalStoragePathForLogs(),localStorageLocationProvider.getLocalStoragePathForData());
            attachements.add(localStorageLocationProvider.getLocalStoragePathForData()+"/Log.zip");
            logger.info("Adding logs as attachment:"+localStorageLocationProvider.getLocalStoragePathForData()+"/Log.zip");
        }
        catch(Exception e){
            logger.info("Error in zipping the log file:",e);
        }
        return attachements;
    }

    /**
     * Picks the Basic auth value from string resources by the current connection. "DEV" and "QA"
     * use the qa resource, any other non-empty value uses the usa resource, and an empty
     * connection string yields an empty secret. The value is sent as-is after "Basic ".
     */
    public static String getSecret () {

        Context ctx = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        String flexConnection = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue().toString();
        String secretKey = "";

        if (!flexConnection.isEmpty()) {
            switch (flexConnection) {
                case "DEV":
                    secretKey = ctx.getString (R.string.servicedesk_config_server_secret_qa);
                    break;
                case "QA":
                    secretKey = ctx.getString (R.string.servicedesk_config_server_secret_qa);
                    break;
                default:
                    secretKey = ctx.getString (R.string.servicedesk_config_server_secret_usa);
            }
        }

        return secretKey;
    }

    /**
     * Sends the report and returns the Jira ticket key, or null on an error response or exception.
     * Crash mode reads param[0] user details and param[1] company id. Feedback mode reads param[0]
     * issue type, param[1] summary, param[2] description and param[3] an Iterable<String> of image
     * paths. The call blocks on the network, so it must not run on the main thread.
     */
    public String init(Object... param){
        String summary="";
        String desc="";
        String issueType="";
        String companyId;
        String crashUserDetails;
        // Brand prefix for the summary: "Athreon - " when isAthreon is true (checked first),
        // "iMedx - " when isimedx is true, otherwise empty.
        String flexName=FlexApplication.isAthreon()?"Athreon - ":(FlexApplication.isimedx()?"iMedx - ":"");
        if(crashReportData!=null){
            desc=generateDescription();
            crashUserDetails = (String) param[0];
            companyId = (String) param[1];
            // E.g. user details "user1" and company id "42" with the Athreon prefix give "Athreon
            // - Crash: user1@42". It is then JSON-escaped, because the crash payload inserts
            // summary without sanitizing it.
            summary="Crash: " + crashUserDetails + "@" + companyId;
            attachmentPaths=getAttachment();
            issueType="Defect";
            summary=StringEscapeUtils.escapeJson(flexName+summary);

        }else{
            // In feedback mode the summary keeps its prefix here and is sanitized only when it is
            // placed into the payload.
            issueType = (String) param[0];
            summary = (String) param[1];
            summary=flexName+summary;
            // Sanitizing strips quotes, backslashes and most punctuation, e.g. "Can't save
            // \"draft\"!" becomes "Cant save draft". param[2] must not be null.
            desc=sanitizedString((String)param[2]);
            attachmentPaths=new HashSet<>();
            FeedbackAttachment fb = null;
            // localStorageLocationProvider is only set by getAttachment, so this adds the log zip
            // only when this instance has already run getAttachment.
            if (localStorageLocationProvider != null) {
                logger.debug("Adding logs as attachment");
                try {
                    fb = FeedbackAttachment.temporary("Logs.zip", localStorageLocationProvider.getLocalStoragePathForData() + "/Log.zip");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // param[3] must be non-null, since iterator() is called on it before the null check
            // below.
            Iterable<String> imagesPath=(Iterable<String>)param[3];
            Iterator<String> attachments=imagesPath.iterator();
            if(fb!=null){
                attachmentPaths.add((fb.getSource().getAbsolutePath()));
            }
            logger.debug("third param:"+imagesPath);
            String path=null;
            if (attachments!=null)
            {
                while(attachments.hasNext()){
                    path =  attachments.next();
                    // Each picked path goes through FeedbackAttachment.temporary with its base
                    // name as the name, and the absolute path of the resulting source is what gets
                    // recorded.
                    FeedbackAttachment attachment = FeedbackAttachment.temporary(FilenameUtils.getBaseName(path), path);
                    attachmentPaths.add(attachment.getSource().getAbsolutePath());
                }
            }
            // With no images and no log zip, the Log.zip path from getAttachment is attached
            // instead.
            if(!attachmentPaths.isEmpty()){
                logger.debug("attachments to be sent:"+attachmentPaths);
            }else{
                attachmentPaths = getAttachment();
            }
            PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            // Feedback mode takes the user and company from saved preferences for the payload's
            // custom fields.
            companyId = String.valueOf(preferenceManager.getSavedCompanyId());
            crashUserDetails = preferenceManager.getSavedUsername();
        }

        logger.debug("payload description:"+desc);
        // Both modes escape desc here. The feedback branch above has already passed it through
        // sanitizedString.
        desc=StringEscapeUtils.escapeJson(desc);
        printMemoryStatus();
        logger.debug("param length:"+param.length);

        // Each call builds a new client with 600-second connect, read and write timeouts and retry
        // on connection failure.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(600L, TimeUnit.SECONDS).readTimeout(600L, TimeUnit.SECONDS).writeTimeout(600L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
        MediaType jsonMedia = MediaType.parse("application/json");
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        // Labels and custom fields shared by all four payloads. sanitizedString of the version name
        // "5.65.0(1)" gives "5650(1)".
        String finalString =  "\"labels\" :[\""+ sanitizedString(Build.PRODUCT) +"\",\""+ sanitizedString(BuildConfig.VERSION_NAME) +"\",\""+  sanitizedString(Build.MANUFACTURER) +"\"],\"customfield_10823\":\""+ sanitizedString(crashUserDetails) +"\",\"customfield_10824\":\""+ sanitizedString(companyId) +"\"";
        String json = "";
        // Crash payloads add required-text placeholders, the affected version and
        // customfield_10425. That field is "Development" for the NPDQA1 and DEV connections and
        // "Production" for any other. Feedback payloads carry only summary, type, description and
        // the shared fields, and are the same for every connection.
        if(crashReportData != null){
            if (preferenceManager.getCurrentConnectionValue().toString().equals (Connections.NPDQA1.toString()) ||
                    preferenceManager.getCurrentConnectionValue().toString().equals (Connections.DEV.toString())) {

                json =  "{\"fields\": {"
                        + "\"project\":{\"key\": \"FMANDROID\"},"
                        + "\"summary\": \"" + summary + "\","
                        + "\"issuetype\": {"
                        + "\"name\": \"" + issueType + "\" },"
                        + "\"description\": \"" + desc + "\","
                        + finalString
                        +",\"customfield_10720\": \"Steps to Reproduce is required.\","
                        +"\"customfield_10721\":\"Expected Behavior is required\","
                        +"\"customfield_10425\": {\"value\":\"Development\"},"
                        +"\"customfield_10722\": \"Actual Behavior is required.\","
                        +"\"versions\":[{\"name\":\"" + BuildConfig.VERSION_NAME + "\"}]"
                        +"}}";

            }  else  {
                json =  "{\"fields\": {"
                        + "\"project\":{\"key\": \"FMANDROID\"},"
                        + "\"summary\": \"" + summary + "\","
                        + "\"issuetype\": {"
                        + "\"name\": \"" + issueType + "\" },"
                        + "\"description\": \"" + desc + "\","
                        + finalString
                        +",\"customfield_10720\": \"Steps to Reproduce is required.\","
                        +"\"customfield_10721\":\"Expected Behavior is required\","
                        +"\"customfield_10425\": {\"value\":\"Production\"},"
                        +"\"customfield_10722\": \"Actual Behavior is required.\","
                        +"\"versions\":[{\"name\":\"" + BuildConfig.VERSION_NAME + "\"}]"
                        +"}}";
            }
        } else {
            if (preferenceManager.getCurrentConnectionValue().toString().equals (Connections.NPDQA1.toString()) ||
                    preferenceManager.getCurrentConnectionValue().toString().equals (Connections.DEV.toString())) {

                json =  "{\"fields\": {"
                        + "\"project\":{\"key\": \"FMANDROID\"},"
                        + "\"summary\": \"" + sanitizedString (summary) + "\","
                        + "\"issuetype\": {"
                        + "\"name\": \"" + issueType + "\" },"
                        + "\"description\": \"" + desc + "\","
                        + finalString
                        +"}}";

            } else {
                json =  "{\"fields\": {"
                        + "\"project\":{\"key\": \"FMANDROID\"},"
                        + "\"summary\": \"" + sanitizedString (summary) + "\","
                        + "\"issuetype\": {"
                        + "\"name\": \"" + issueType + "\" },"
                        + "\"description\": \"" + desc + "\","
                        + finalString
                        +"}}";
            }
        }
        logger.debug("payload:"+json);
        RequestBody body = RequestBody.create(jsonMedia, json);
        logger.debug("request for service desk:"+body);
        logger.info("sending request to:"+URLUtil.getJIRAEndpoint() + "/issue");
        Request request = new Request.Builder()
                .url(URLUtil.getJIRAEndpoint() + "/issue")
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Basic " + getSecret ())
                .addHeader("Cache-Control", "no-cache")
                .build();
        try {
            logger.debug("request object:"+request.url().toString());
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String resposeStr = response.body().string();
                logger.info("response from jira create issue:"+resposeStr);
                Gson g=new Gson();
                // Gson parses the create-issue response into a map, and only its "key" entry, the
                // new ticket key, is used.
                LinkedHashMap<String, String> fbMap=g.fromJson(resposeStr, LinkedHashMap.class);
                logger.debug("key ticket number:"+fbMap.get("key"));
                logger.debug("fb:"+attachmentPaths);
                ticketNumber = fbMap.get("key");

                //remove the stored data
                try {
                    logger.info("trying to removing the ticket from the queueu:"+ticketNumber);
                    // A record is built here only when this instance was not made from a queued
                    // one, and such a record is always typed JiraCrash. It is then marked
                    // completed with the ticket id and handed to removeFromQueue.
                    if(queueWorkerRecord==null){
                        queueWorkerRecord=new QueueWorkerRecord(internalId,ticketNumber,attachmentPaths, IssueType.JiraCrash, Calendar.getInstance().getTime());
                        queueWorkerRecord.setCrashReport(crashReportData);
                    }
                    queueWorkerRecord.setTicketId(ticketNumber);
                    queueWorkerRecord.setCompleted(true);
                    DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().removeFromQueue(queueWorkerRecord);
                }catch(Exception e){
                    logger.error("Error im removing the record from queue", e);
                }
                // The attachment upload needs the ticket key, so it runs only after the issue
                // exists. It still runs when the queue removal above failed.
                if(attachmentPaths!=null){
                    CreateJiraAttachment createJiraAttachment = new CreateJiraAttachment(ticketNumber, attachmentPaths);
                    createJiraAttachment.init();
                }
                response.body().close();
                return ticketNumber;
            }else {
                // Error response: the record, either reused or newly built with no ticket id, is
                // queued for retry, and the response body is logged afterwards.
                if (crashReportData != null) {
                    if(queueWorkerRecord==null){
                        queueWorkerRecord=new QueueWorkerRecord(internalId,null,attachmentPaths, IssueType.JiraCrash, Calendar.getInstance().getTime());
                        queueWorkerRecord.setCrashReport(crashReportData);
                    }
                    DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().addToQueue(queueWorkerRecord);

                } else {
                    logger.debug("sending the suggestion to queue with summary:"+summary);
                    if(queueWorkerRecord==null){
                        queueWorkerRecord=new QueueWorkerRecord(internalId,null,attachmentPaths, IssueType.JiraSuggestion, Calendar.getInstance().getTime());
                        queueWorkerRecord.setFeedbackSummary(sanitizedString(summary));
                        // desc was JSON-escaped above, so it is unescaped to store the plain text.
                        queueWorkerRecord.setFeedbackDesc(StringEscapeUtils.unescapeJson(desc));
                        // Only a newly built suggestion record has its attempt counter raised
                        // here; a reused record keeps its count.
                        queueWorkerRecord.setNumAttempt(queueWorkerRecord.getNumAttempt()+1);
                    }
                    DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().addToQueue(queueWorkerRecord);
                }
                logger.info("error in sending the complaint:" + response.body().string());
            }
        } catch (Exception e) {
            // Network or parsing failure: the record is queued the same way as for an error
            // response, but the attempt counter is not raised. A failure while queueing is
            // swallowed, so init still returns null.
            logger.error("Error in sending complaint to Jira:", e);
            logger.debug("crash report data:"+crashReportData);
            try {
                if (crashReportData != null) {
                    logger.debug("sending the crash to queue");
                    if(queueWorkerRecord==null){
                        queueWorkerRecord=new QueueWorkerRecord(internalId,null,attachmentPaths, IssueType.JiraCrash, Calendar.getInstance().getTime());
                        queueWorkerRecord.setCrashReport(crashReportData);
                    }
                    DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().addToQueue(queueWorkerRecord);

                } else {
                    logger.debug("sending the suggestion to queue with summary:"+summary);
                    if(queueWorkerRecord==null){
                        queueWorkerRecord=new QueueWorkerRecord(internalId,null,attachmentPaths, IssueType.JiraSuggestion, Calendar.getInstance().getTime());
                        queueWorkerRecord.setFeedbackSummary(sanitizedString(summary));
                        queueWorkerRecord.setFeedbackDesc(StringEscapeUtils.unescapeJson(desc));
                    }
                    DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().addToQueue(queueWorkerRecord);
                }
            } catch (Exception eX) {

            }
        }
        // Reached on every failure path, so callers get null instead of a ticket key.
        return null;
    }
    /**
     * Keeps only ASCII letters, digits, whitespace and the characters - @ # ? ( ) = _, and drops
     * everything else. The input must not be null, since replaceAll is called on it.
     */
    private String sanitizedString(String summary) {
        return summary.replaceAll( "[^a-zA-Z\\-\\s\\@#?()=_0-9]", "" );
    }
    /**
     * Only logs build details, heap limits and memory state for the device; it sends nothing.
     */
    protected void printMemoryStatus() {
        final Context ctx = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        logger.info("\n" +
                        "MODEL: " + Build.MODEL + "\n" +
                        "DEVICE: " + Build.DEVICE + "\n" +
                        "BRAND: " + Build.BRAND + "\n" +
                        "DISPLAY: " + Build.DISPLAY + "\n" +
                        "BOARD: " + Build.BOARD + "\n" +
                        "HOST: " + Build.HOST + "\n" +
                        "MANUFACTURER: " + Build.MANUFACTURER + "\n" +
                        "PRODUCT: " + Build.PRODUCT + "\n" +
                        "OS: " + Build.VERSION.RELEASE + "\n" +
                        "SDK: " + Build.VERSION.SDK_INT + "\n" +
                        "ARCH: " + System.getProperty("os.arch") + "\n" +
                        "CPU_ABI: " + CreateJiraReport.this.getSupportedABIs()
        );

        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // isLowRamDevice is available from API 19 and totalMem from API 16, hence the version
        // checks here and below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            logger.info("Is a low RAM device? " + activityManager.isLowRamDevice());
        // The memory classes are reported in megabytes.
        logger.info("Total heap allocation allowed (MB): " + activityManager.getMemoryClass());
        logger.info("Total heap allocation allowed in largeHeap mode (MB): " + activityManager.getLargeMemoryClass());

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            logger.info("Total memory: " + memoryInfo.totalMem + ", Available memory: " + memoryInfo.availMem + ", Low memory threshold: " + memoryInfo.threshold + ", Is low on memory: " + memoryInfo.lowMemory);
        else
            logger.info("Available memory: " + memoryInfo.availMem + ", Low memory threshold: " + memoryInfo.threshold + ", Is low on memory: " + memoryInfo.lowMemory);
        logger.info("Available processors: " + Runtime.getRuntime().availableProcessors());
    }

    /**
     * Comma-joined ABI list: Build.SUPPORTED_ABIS from API 21, otherwise CPU_ABI and CPU_ABI2,
     * e.g. "arm64-v8a,armeabi-v7a".
     */
    private static String getSupportedABIs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return StringUtils.join(Build.SUPPORTED_ABIS, ",");
        } else {
            return StringUtils.join(new String[]{Build.CPU_ABI, Build.CPU_ABI2}, ",");
        }
    }

    /**
     * Uses the given id instead of a random one, so any record this instance queues or removes
     * carries that id.
     */
    public CreateJiraReport(String id, CrashReportData crashReport) {
        this.crashReportData=crashReport;
        this.internalId=id;
    }

    /**
     * Rebuilds a report from a queued record by reusing its crash data, id and the record itself,
     * so init updates that record instead of building a new one. A record without crash data makes
     * init run in feedback mode.
     */
    public CreateJiraReport(QueueWorkerRecord queueWorkerRecord) {
        this.crashReportData=queueWorkerRecord.getCrashReport();
        this.internalId=queueWorkerRecord.getInternalId();
        this.queueWorkerRecord=queueWorkerRecord;
    }
}
