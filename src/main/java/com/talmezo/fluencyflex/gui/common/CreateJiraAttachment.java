/*
 * Uploads a set of local files as one multipart form to the attachments URL of a single issue,
 * then records the outcome in the issue manager's queue. init() blocks on the network call. A 2xx
 * response sets isSuccess, schedules the files for deletion at exit, marks the QueueWorkerRecord
 * completed and removes it from the queue. Any other status, or any exception, adds the record to
 * the queue instead. The record comes from the third constructor, or is built when needed from
 * internalId, the ticket number, the files, IssueType.JiraCrash and the current time.
 */
package com.talmezo.fluencyflex.gui.common;

import android.app.Activity;
import android.content.Context;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.IssueType;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.QueueWorkerRecord;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateJiraAttachment {

    private static final Logger logger = LoggerFactory.getLogger(CreateJiraAttachment.class.getSimpleName());

    Activity ctx;
    MediaType genericType = MediaType.parse("application/octet-stream");
    String ticketNumber = "";
    public boolean isSuccess = false;
    Set<String> fileList = new HashSet<>();
    String internalId;

    /**
     * Chooses the credential resource from the current connection value. "DEV" and "QA" both read
     * the qa resource, and any other non-empty value reads the usa resource. An empty value
     * returns the empty string.
     */
    private String getSecret(){
        String key = "";
        Context applicationContext = DependencyInjectionDelegate
                .getDataAccessComponent().applicationContext();
        String tokenKey = DependencyInjectionDelegate
                .getDataAccessComponent()
                .preferenceManager().getCurrentConnectionValue().toString();
        if(!tokenKey.isEmpty()) {
            switch (tokenKey) {
                case "DEV":
                    key = applicationContext.getString(R.string.servicedesk_config_server_secret_qa);
                    break;
                case "QA":
                    key = applicationContext.getString(R.string.servicedesk_config_server_secret_qa);
                    break;
                default:
                    key = applicationContext.getString(R.string.servicedesk_config_server_secret_usa);
            }
        }
        return key;
    }


    public CreateJiraAttachment(String ticketNumber, Set<String> fileList){
        this.ticketNumber = ticketNumber;
        this.fileList = fileList;
        // A new object always has a null internalId here, so this constructor always assigns a
        // random UUID.
        if(internalId == null) {
            internalId = UUID.randomUUID().toString();
        }
    }

    public CreateJiraAttachment(String internalId, String ticketNumber, Set<String> fileList){
        this.ticketNumber = ticketNumber;
        this.fileList = fileList;
        this.internalId = internalId;
    }

    /**
     * Keeping the record means init() updates this record rather than building a new one.
     */
    public CreateJiraAttachment(QueueWorkerRecord queueWorkerRecord){
        this.ticketNumber = queueWorkerRecord.getTicketId();
        this.fileList = queueWorkerRecord.getAttachments();
        this.internalId = queueWorkerRecord.getInternalId();
        this.queueWorkerRecord = queueWorkerRecord;
    }

    /**
     * This field is null unless the record constructor was used; init() fills it on first need.
     */
    QueueWorkerRecord queueWorkerRecord;

    public void init(){
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Connect, read and write each allow up to 600 seconds, and the call retries on connection
        // failure.
        builder.connectTimeout(600, TimeUnit.SECONDS);
        builder.readTimeout(600, TimeUnit.SECONDS);
        builder.writeTimeout(600, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();
        MultipartBody.Builder multipart_builder = new MultipartBody.Builder();
        multipart_builder.setType(MultipartBody.FORM);
        // Each file becomes a part named "file" whose filename is the base name plus ".zip",
        // whatever the real extension. For example, "/data/logs/crash.txt" is sent as "crash.zip".
        // fileList must not be empty, because MultipartBody.Builder.build() throws
        // IllegalStateException when there are no parts, and that happens outside the try, so the
        // exception reaches the caller.
        for(String file : fileList) {
            multipart_builder.addFormDataPart("file",
                    FilenameUtils.getBaseName(file) + ".zip",
                    RequestBody.create(genericType, new File(file)));
        }
        RequestBody body = multipart_builder.build();
        logger.info("request for jira attachment:" + URLUtil.getJIRAEndpoint() + "/issue/" + ticketNumber + "/attachments");
        Request.Builder builder_http = new Request.Builder();
        builder_http.url(URLUtil.getJIRAEndpoint() + "/issue/" + ticketNumber + "/attachments");
        builder_http.post(body);
        // The resource string is used as the Basic credential exactly as stored; nothing is
        // encoded here.
        builder_http.addHeader("Authorization", "Basic " + getSecret());
        builder_http.addHeader("Cache-Control", "no-cache");
        builder_http.addHeader("X-Atlassian-Token", "nocheck");
        Request request = builder_http.build();
        try {
            // execute() is synchronous and can block for the full timeouts, so this must not run
            // on Android's main thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                 String responseS = response.body().string();
                logger.info("response from jira:" + responseS);
                isSuccess = true;
                for(String file : fileList) {
                    File f = new File(file);
                    // deleteOnExit only schedules deletion for normal VM exit; the files stay on
                    // disk until then.
                    f.deleteOnExit();
                }
                if(queueWorkerRecord == null) {
                    queueWorkerRecord = new QueueWorkerRecord(internalId, ticketNumber, fileList, IssueType.JiraCrash, Calendar.getInstance().getTime());
                }
                // The record is marked completed before it is handed to removeFromQueue.
                queueWorkerRecord.setCompleted(true);
                DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().removeFromQueue(queueWorkerRecord);
            } else {
                String responseS = response.body().string();
                logger.info("error in creating attachment:" + responseS);
                if(queueWorkerRecord == null) {
                    queueWorkerRecord = new QueueWorkerRecord(internalId, ticketNumber, fileList, IssueType.JiraCrash, Calendar.getInstance().getTime());

                }
                // isSuccess stays false on this path, so callers can see the upload failed.
                DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().addToQueue(queueWorkerRecord);
            }
            // This runs after both the success and error branches; an exception thrown earlier
            // skips it.
            response.body().close();
        } catch (Exception ex){
            logger.error("Error in sending complaint attachment to jira:",ex);
            if(queueWorkerRecord == null) {
                queueWorkerRecord = new QueueWorkerRecord(internalId, ticketNumber, fileList, IssueType.JiraCrash, Calendar.getInstance().getTime());
            }
            DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().addToQueue(queueWorkerRecord);
        }
    }

}
