/*
 * Files a service desk issue in the background. doInBackground builds a JSON issue payload from a
 * description, site ID and name, a region prefix and device labels. It posts the payload over
 * OkHttp with a Basic authorization value from getSecret, then reads the created issue key from
 * the response. On success the queue record for internalId is removed and any attachments go to
 * CreateServiceDeskAttachment. On an HTTP failure or exception the record is queued again, or
 * dropped once its attempt count passes 15. The result is the ticket key, or null on any failure.
 */
package com.talmezo.fluencyflex.gui.common;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.talmezo.fluencyflex.BuildConfig;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.IssueManager;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.IssueType;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.QueueWorkerRecord;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateServiceDeskIssue extends AsyncTask<Object, Void, String> {

    private final static Logger logger = LoggerFactory.getLogger(CreateServiceDeskIssue.class.getSimpleName());
    /**
     * Attachment entries taken from params[3]; left null when no fourth argument is given, and
     * that null decides whether CreateServiceDeskAttachment runs after the issue is created.
     */
    Set<String> attachments = null;
    /**
     * Issue key from the last successful response; empty until a run succeeds.
     */
    String ticketNumber = "";
    /**
     * Key of this report's queue record, used to look the record up, queue it again or remove it.
     */
    String internalId = "";
    IssueManager issueManager = DependencyInjectionDelegate.getDataAccessComponent().getIssueManager();


    public CreateServiceDeskIssue(String internalId) {
        this.internalId = internalId;
    }

    /**
     * Picks the Basic authorization value from string resources by the name of the current
     * connection: "DEV" and "QA" share the QA resource, any other non-empty name gets the USA
     * resource, and an empty name yields an empty string.
     */
    private String getSecret() {
        Context context = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        String value = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue().toString();
        String server_secret = "";
        if (!value.isEmpty())
            switch (value) {
                case "DEV":
                    server_secret = context.getString(R.string.servicedesk_config_server_secret_qa);
                    break;
                case "QA":
                    server_secret = context.getString(R.string.servicedesk_config_server_secret_qa);
                    break;
                default:
                    server_secret = context.getString(R.string.servicedesk_config_server_secret_usa);
                    break;
            }
        return server_secret;
    }

    /**
     * Params passed
     * 0: description
     * 1: site ID
     * 2: site name
     * 3: attachments (optional)
     * 4: summary (optional)
     */
    @Override
    protected String doInBackground(Object... params) {
        // Unchecked casts: params[0..2] must be non-null Strings, because site ID and name are
        // used right away, outside the try block, before any request is made.
        String description = (String) params[0];
        String siteId = (String) params[1];
        String siteName = (String) params[2];
        // Backslashes become underscores, e.g. a site ID of A\B is sent as A_B.
        if (siteId.contains("\\")) {
            siteId = siteId.replace("\\", "_");
        }
        if (siteName.contains("\\")) {
            siteName = siteName.replace("\\", "_");
        }

        // Empty values get placeholder text so the default summary never has an empty site part.
        if (siteId.length() == 0) {
            siteId = "Mobile Site ID";
        }

        if (siteName.length() == 0) {
            siteName = "Mobile Site Name";

        }
        // Project key per connection, keyed by the Connections ordinal and looked up below with
        // the current connection.
        Map<Integer, String> projectKeys = new HashMap<>();
        projectKeys.put(Connections.USA_PRODUCTION.ordinal(), "FC");
        projectKeys.put(Connections.DEV.ordinal(), "FC");
        projectKeys.put(Connections.NPDQA1.ordinal(), "FC");
        projectKeys.put(Connections.AUSTRALIA_LEGACY.ordinal(), "FCA");
        projectKeys.put(Connections.AUSTRALIA_PRODUCTION.ordinal(), "FCA");
        projectKeys.put(Connections.CANADA_PRODUCTION.ordinal(), "FC");
        projectKeys.put(Connections.UK.ordinal(), "FCU");
        projectKeys.put(Connections.UK_NHS.ordinal(), "FCU");
        projectKeys.put(Connections.DACH.ordinal(), "FCG");
        projectKeys.put(Connections.LOCAL.ordinal(), "FC");

        // Region prefix for the default summary, keyed the same way as projectKeys.
        Map<Integer, String> regionNames = new HashMap<>();
        regionNames.put(Connections.USA_PRODUCTION.ordinal(), "USA");
        regionNames.put(Connections.DEV.ordinal(), "DEV");
        regionNames.put(Connections.NPDQA1.ordinal(), "QA");
        regionNames.put(Connections.AUSTRALIA_LEGACY.ordinal(), "AUS");
        regionNames.put(Connections.AUSTRALIA_PRODUCTION.ordinal(), "AUS");
        regionNames.put(Connections.CANADA_PRODUCTION.ordinal(), "CANADA");
        regionNames.put(Connections.UK.ordinal(), "UK");
        regionNames.put(Connections.UK_NHS.ordinal(), "UK");
        regionNames.put(Connections.DACH.ordinal(), "DE");
        regionNames.put(Connections.LOCAL.ordinal(), "LOCAL");

        // Default summary, e.g. on USA_PRODUCTION with site ID 123 and site name Main this gives
        // "USA: PROBLEM - 123@Main".
        String summary = regionNames.get(DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue().ordinal()) + ": PROBLEM - " + siteId + "@" + siteName;
        logger.debug("param length:" + params.length);
        // Optional arguments: a non-null params[3] must be a HashSet of strings or the cast
        // throws, and a non-null params[4] replaces the default summary; null entries are skipped.
        if (params.length >= 4) {
            if (params[3] != null) {
                logger.debug("got an attachment to send:" + params[3]);
                this.attachments = (HashSet<String>) params[3];
            }

            if (params.length >= 5) {
                if (params[4] != null)
                    summary = (String) params[4];
            }
        }
        logger.info("summary:" + summary);
        // Connect, read and write timeouts are each 600 seconds, with retry on connection failure.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(600L, TimeUnit.SECONDS);
        builder.readTimeout(600L, TimeUnit.SECONDS);
        builder.writeTimeout(600L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();
        MediaType mediaType = MediaType.parse("application/json");
        String payload = "";
        PreferenceManager prefs = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        // The payload is built by string concatenation, so every user value is JSON-escaped: the
        // description here, and the summary, site ID and name inline. A raw quote or newline would
        // otherwise break the JSON.
        description = StringEscapeUtils.escapeJson(description);
        // Labels are device product, app version name and manufacturer, inserted without escaping.
        String labels = "\"labels\" :[\"" + android.os.Build.PRODUCT + "\",\"" + BuildConfig.VERSION_NAME + "\",\"" + android.os.Build.MANUFACTURER + "\"]";
        // QA and DEV connections put the site ID into customfield_12600. Every other connection
        // puts the site name into customfield_10404. The rest of both payloads is identical.
        if (prefs.getCurrentConnectionValue().toString().equals(Connections.NPDQA1.toString()) || prefs.getCurrentConnectionValue().toString().equals(Connections.DEV.toString())) {
            payload = "{\"fields\": " +
                    "{\"project\":{\"key\": \"" + projectKeys.get(DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue().ordinal()) + "\"}," +
                    "\"summary\": \"" + StringEscapeUtils.escapeJson(summary) + "\",\"issuetype\": {\"name\": \"Application Issue\" }," +
                    "\"description\": \"" + description + "\"," + labels + "," +
                    "\"customfield_10503\": {\"value\": \"ATG\" }," +
                    "\"customfield_11002\": {\"value\": \"Fluency Mobile\"}," +
                    "\"customfield_10400\": \"" + StringEscapeUtils.escapeJson(siteId) + "\"," +
                    "\"customfield_12600\": \"" + StringEscapeUtils.escapeJson(siteId) + "\"" +
                    "}}";
        } else {
            payload = "{\"fields\": " +
                    "{\"project\":{\"key\": \"" + projectKeys.get(DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue().ordinal()) + "\"}," +
                    "\"summary\": \"" + StringEscapeUtils.escapeJson(summary) + "\",\"issuetype\": {\"name\": \"Application Issue\" }," +
                    "\"description\": \"" + description + "\"," + labels + "," +
                    "\"customfield_10503\": {\"value\": \"ATG\" }," +
                    "\"customfield_11002\": {\"value\": \"Fluency Mobile\"}," +
                    "\"customfield_10400\": \"" + StringEscapeUtils.escapeJson(siteId) + "\"," +
                    "\"customfield_10404\": \"" + StringEscapeUtils.escapeJson(siteName) + "\"" +
                    "}}";
        }

        logger.debug("payload:" + payload);
        RequestBody body = RequestBody.create(mediaType, payload);
        logger.debug("request for service desk:" + body);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(URLUtil.getServiceDeskURL());
        requestBuilder.post(body);
        requestBuilder.addHeader("Content-Type", "application/json");
        // The header value is "Basic " followed by whatever getSecret returns, with no further
        // encoding.
        requestBuilder.addHeader("Authorization", "Basic " + getSecret());
        requestBuilder.addHeader("Cache-Control", "no-cache");
        Request request = requestBuilder.build();
        try {
            logger.debug("request object:" + request.url().toString());
            // A synchronous call that blocks this background thread for up to the timeouts above.
            Response r = client.newCall(request).execute();
            if (r.isSuccessful()) {

                String response = r.body().string();
                logger.info("response from service desk create issue:" + response);
                String ticketNumber = "";
                // The response is parsed into a map only to read its "key" field, the new issue's
                // key; a response without that field yields null.
                LinkedHashMap<String, String> linkedHashMap =
                        new Gson()
                                .fromJson(response,
                                        new LinkedHashMap<String, String>().getClass());
                logger.debug("key ticket number:" + linkedHashMap.get("key"));
                ticketNumber = linkedHashMap.get("key");
                this.ticketNumber = ticketNumber;
                QueueWorkerRecord queueWorkerRecord = new QueueWorkerRecord(this.internalId, ticketNumber, attachments, IssueType.ServiceDeskIssue, Calendar.getInstance().getTime());
                // Once the issue exists, the report leaves the retry queue, whether or not
                // attachments follow.
                DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().removeFromQueue(queueWorkerRecord);
                if (attachments != null) {
                    // init() uploads attachments synchronously; if it returns false the task
                    // returns null, even though the issue was already created.
                    if (!new CreateServiceDeskAttachment(ticketNumber, attachments).init()) {
                        logger.info("error in sending the complaint: Attachment failed");
                        return null;
                    }
                } else {
                    DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().removeFromQueue(queueWorkerRecord);
                }

                return ticketNumber;
            } else {
                // On a non-2xx reply, an existing record with more than 15 attempts is removed and
                // any other is added back, e.g. 16 attempts is dropped and 15 is queued again.
                // With no record, a new one without a ticket key is queued.
                QueueWorkerRecord queueWorkerRecord = issueManager.getRecord(internalId);
                if (queueWorkerRecord != null) {
                    if (queueWorkerRecord.getNumAttempt() > 15) {
                        issueManager.removeFromQueue(queueWorkerRecord);
                    } else {
                        issueManager.addToQueue(queueWorkerRecord);
                    }
                } else {
                    queueWorkerRecord = new QueueWorkerRecord(this.internalId, null, attachments, IssueType.ServiceDeskIssue, Calendar.getInstance().getTime());
                    issueManager.addToQueue(queueWorkerRecord);
                }
                // The error body is read only for the log.
                logger.info("error in sending the complaint:" + r.body().string());
                return null;
            }

        } catch (Exception e) {
            // Any exception takes the same queue path as an HTTP failure, including network
            // errors, timeouts, parse errors and attachment upload errors.
            logger.error("Error in sending complaint to service desk:", e);
            QueueWorkerRecord queueWorkerRecord = issueManager.getRecord(internalId);
            if (queueWorkerRecord != null) {
                if (queueWorkerRecord.getNumAttempt() > 15) {
                    issueManager.removeFromQueue(queueWorkerRecord);
                } else {
                    issueManager.addToQueue(queueWorkerRecord);
                }
            } else {
                queueWorkerRecord = new QueueWorkerRecord(this.internalId, null, attachments, IssueType.ServiceDeskIssue, Calendar.getInstance().getTime());
                issueManager.addToQueue(queueWorkerRecord);
            }
            return null;
        }

    }


}
