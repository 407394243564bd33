/*
 * Uploads a set of local files to an existing service desk ticket as one multipart form POST and
 * records the outcome in the issue manager's queue. init uses the ticket number, file list and
 * internal id set by a constructor. On success it sets isSuccess, deletes the listed files that
 * live under the app's data directory, and removes a ServiceDeskIssue record for this id from the
 * queue. On an error response or exception it adds such a record so the upload can be retried. The
 * call blocks on the network and returns whether the upload succeeded.
 */
package com.talmezo.fluencyflex.gui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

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

public class CreateServiceDeskAttachment {
    MediaType genericType = MediaType.parse("application/octet-stream");
    String ticketNumber = "";
    /**
     * Set to true only by a successful init and never reset.
     */
    public boolean isSuccess = false;
    Set<String> fileList = new HashSet<>();
    String internalId;
    private static final Logger logger = LoggerFactory.getLogger(CreateServiceDeskAttachment.class.getSimpleName());
    Activity ctx;

    /**
     * Shows an alert whose OK button only dismisses it. It must run on the UI thread with a
     * context that can host a dialog.
     */
    public void showErrorDialog(Context ctx,String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(msg)
                .setTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) { }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    public CreateServiceDeskAttachment(String ticketNum, Set<String> fileList) {

        this.ticketNumber = ticketNum;
        this.fileList = fileList;
        // internalId is always null at this point, so each instance from this constructor gets a
        // fresh UUID.
        if (internalId==null){
            internalId= UUID.randomUUID().toString();
        }
    }

    /**
     * Uses the same mapping as CreateJiraReport.getSecret: "DEV" and "QA" give the qa resource,
     * any other connection the usa resource, and an empty one an empty string.
     */
    private String getSecret () {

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

    public boolean init() {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(600L, TimeUnit.SECONDS).readTimeout(600L, TimeUnit.SECONDS).writeTimeout(600L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String resposeStr="";

        // Every part is named "file" and given the base name plus ".zip", whatever the real
        // extension, e.g. "/storage/shot.png" is sent as "shot.zip". fileList must not be null.
        for (String file : this.fileList) {
            multipartBuilder.addFormDataPart("file", FilenameUtils.getBaseName(file)+".zip", RequestBody.create(genericType, new File(file)));
        }

        MultipartBody requestBody = multipartBuilder.build();
        logger.debug("request for service desk attachment:"+URLUtil.getServiceDeskURL()+"/"+ticketNumber+"/attachments");
        Request request = new Request.Builder()
                .url(URLUtil.getServiceDeskURL()+"/"+ticketNumber+"/attachments")
                .post(requestBody)
                .addHeader("Authorization", "Basic " +getSecret())
                .addHeader("Cache-Control", "no-cache")
                .addHeader("X-Atlassian-Token", "nocheck")
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                resposeStr=response.body().string();
                logger.info("response from service desk:"+resposeStr);
                this.isSuccess = true;
                // The app's own files (zipped logs, a recording) are deleted right away once the
                // upload succeeds. Picked images and audio stay where the user keeps them.
                String appDir = DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getFilesDir().getParent();
                for(String file: this.fileList) {
                    File f = new File(file);
                    // The trailing separator keeps a sibling directory from matching, e.g. with
                    // appDir "/data/user/0/app" the path "/data/user/0/app2/x" is not deleted.
                    if (f.getAbsolutePath().startsWith(appDir + File.separator))
                        f.delete();
                }
                // The removal uses a new record carrying this instance's id, ticket and files.
                QueueWorkerRecord queueWorkerRecord=new QueueWorkerRecord(internalId,ticketNumber,fileList, IssueType.ServiceDeskIssue, Calendar.getInstance().getTime());
               DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().removeFromQueue(queueWorkerRecord);
                return true;
            }
            else {
                logger.error("error in creating attachment:"+response.body().string());
                // Error response: a record with the same id is queued so a later attempt refers to
                // this upload.
                QueueWorkerRecord queueWorkerRecord=new QueueWorkerRecord(internalId,ticketNumber,fileList, IssueType.ServiceDeskIssue, Calendar.getInstance().getTime());
               DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().addToQueue(queueWorkerRecord);
                return false;
            }
        } catch (Exception e) {
            // Failures during the call end here and queue the same record. This includes a file
            // that cannot be read while the body is written.
            logger.error("Error in sending complaint to service desk:",e);
            QueueWorkerRecord queueWorkerRecord=new QueueWorkerRecord(internalId,ticketNumber,fileList, IssueType.ServiceDeskIssue, Calendar.getInstance().getTime());
           DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().addToQueue(queueWorkerRecord);
            return false;
        }
    }

    /**
     * Used when retrying: it keeps the queued id so that success or failure refers to the same
     * record.
     */
    public CreateServiceDeskAttachment(String id, String ticket, Set<String> attachments) {
        this.ticketNumber=ticket;
        this.fileList=attachments;
        this.internalId=id;
    }
}
