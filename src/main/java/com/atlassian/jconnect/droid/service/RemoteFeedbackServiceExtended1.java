/*
 * Runs as a bound Android service that sends user feedback and replies to a remote issue tracker
 * and pulls back feedback items with their comments. onCreate builds the binder, device
 * identifiers, server configuration and issue persister, which later calls read, so clients must
 * bind before calling in. buildParams turns feedback text into request parameters, adding the
 * signed-in or last saved user, a zipped log attachment and the app version, and the parameters
 * are handed to a background task. Reply and retrieval results arrive in callbacks that update the
 * persister and show an alert, while onFeedbackCreated and onFeedbackFailed report new feedback by
 * local broadcast.
 */
package com.atlassian.jconnect.droid.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.atlassian.jconnect.droid.acra.ZipLog;
import com.atlassian.jconnect.droid.config.BaseConfig;
import com.atlassian.jconnect.droid.config.UniqueId;
import com.atlassian.jconnect.droid.jira.Comment;
import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssuesWithComments;
import com.atlassian.jconnect.droid.net.params.CreateIssueParamsExtended;
import com.atlassian.jconnect.droid.net.params.GetFeedbackItemsParams;
import com.atlassian.jconnect.droid.net.params.ReplyTaskParams;
import com.atlassian.jconnect.droid.persistence.IssuePersister;
import com.atlassian.jconnect.droid.task.CreateFeedbackTaskExtended;
import com.atlassian.jconnect.droid.task.GetFeedbackItemsTask;
import com.atlassian.jconnect.droid.ui.UiUtil;
import com.google.common.base.Preconditions;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;
import com.talmezo.fluencyflex.gui.common.CreateJiraComment;
import com.talmezo.fluencyflex.gui.feedback.FeedbackFragment;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the shared feedback interface; bound clients reach this instance through the Binding
 * returned from onBind.
 */
public class RemoteFeedbackServiceExtended1 extends Service implements RemoteFeedbackServiceInterface {

    private final static String LOG_TAG = "RemoteFeedbackService";
    private Binding binding;
    private UniqueId uniqueId;
    private IssuePersister issuePersister;
    private BaseConfig baseConfig;

    public RemoteFeedbackServiceExtended1() {

    }

    /**
     * Summaries longer than this are cut: a 50-character feedback becomes its first 35 characters
     * plus "...", 38 in all, while a 35-character one is kept whole.
     */
    private final static int MAX_SUMMARY_LENGTH = 35;

    /**
     * Needs onCreate to have run, since baseConfig and uniqueId are read here. The full feedback
     * always becomes the description; only the summary is shortened.
     */
    private CreateIssueParamsExtended buildParams(String feedback, Iterable<FeedbackAttachment> attachments) {
        String issueSummary = feedback;
        String customer1 = "";
        String customer2 = "";
        if (feedback.length() > MAX_SUMMARY_LENGTH) {
            issueSummary = feedback.substring(0, MAX_SUMMARY_LENGTH) + "...";
        }

        // The logged-in user is used only when present with a non-zero company id; otherwise the
        // company id and username saved in preferences fill the two customer fields.
        if (DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser() != null
                && DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getCompanyId() != 0) {
            customer2 = String.valueOf(DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getCompanyId());
            customer1 = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername();
        } else {
            PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            customer2 = String.valueOf(preferenceManager.getSavedCompanyId());
            customer1 = preferenceManager.getSavedUsername();
        }

        FeedbackAttachment logAttachment = null;

        LocalStorageLocationProvider locationProvider = null;
        // Constructing ZipLog over the log and data folders is done for its side effect; any
        // failure, including one while getting the provider, is only logged at debug level.
        try {
            locationProvider = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider();
            System.out.println("Calling ZipLog");
            new ZipLog(locationProvider.getLocalStoragePathForLogs(), locationProvider.getLocalStoragePathForData());
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }


        // The attachment is built whenever the provider was obtained, even if zipping failed, so
        // it points at Log.zip in the data folder whether or not that file was just written.
        if (locationProvider != null) {
            logger.debug("Adding logs as attachment");
            try {
                logAttachment = FeedbackAttachment.temporary("Logs.zip", locationProvider.getLocalStoragePathForData() + "/Log.zip");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // Server URL, project key and API key come from the config built in onCreate; the issue is
        // filed as a non-crash Suggestion, with the log zip added before the caller's attachments.
        CreateIssueParamsExtended.Builder builder =
                new CreateIssueParamsExtended.Builder(baseConfig.getServerUrl(), baseConfig.getProjectKey(), baseConfig.getApiKey());
        builder.summary(issueSummary);
        builder.description(feedback);
        builder.uuid(uniqueId.getUuid());
        builder.udid(uniqueId.getUdid());
        builder.addAttachment(logAttachment);
        builder.addAttachments(attachments);
        builder.appPackageName(getApplicationContext().getPackageName());
        builder.appVersion(this.getAppVersion());
        builder.type("Suggestion");
        builder.isCrash(false);
        builder.Customer1(customer1);
        builder.Customer2(customer2);
        return builder.build();
    }

    /**
     * Looks up this app's own package, so a NameNotFoundException is not expected; if it happens
     * it is rethrown unchecked rather than returned as null.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void createFeedback(final String description, final Iterable<FeedbackAttachment> attachments) {

        /* Show a "sending feedback" message on the main thread */
        final String message = getString(R.string.jconnect_droid_sending_feedback, getPackageManager().getApplicationLabel(getApplicationInfo()));
        // Posting to the main looper lets the alert run on the UI thread whatever thread
        // createFeedback is called from; the zero delay only queues it. buildParams, including the
        // log zipping, still runs on the calling thread before the task is started on the thread
        // pool.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.alert(RemoteFeedbackServiceExtended1.this, message);
                    }
                }, 0);
        new CreateFeedbackTaskExtended(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buildParams(description, attachments));

    }


    /**
     * Returns the manifest versionName; "0.0" is the fallback for a null package info.
     */
    public String getAppVersion() {
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return "0.0";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same Binding created in onCreate.
        return binding;
    }

    private static final Logger logger =  LoggerFactory.getLogger(RemoteFeedbackServiceExtended1.class.getSimpleName());
    @Override
    public void onCreate() {
        super.onCreate();
        binding = new Binding();
        uniqueId = new UniqueId(this);
        baseConfig = new BaseConfig(this);
        issuePersister = new IssuePersister(this);
        logger.info("created");
    }

    /**
     * Stores the created issue locally, shows both an alert and a long toast, then broadcasts
     * FEEDBACK_SUCCESSFUL with the issue key under "ticket" through the application context's
     * LocalBroadcastManager, so only receivers in this process hear it.
     */
    public void onFeedbackCreated(Issue createdIssue) {
        UiUtil.alert(this, R.string.jconnect_droid_feedback_sent);
        Toast.makeText(FlexApplication.getMyInstance().getApplicationContext(), R.string.jconnect_droid_feedback_sent, Toast.LENGTH_LONG).show();
        issuePersister.addCreatedIssue(createdIssue);
        Intent intent = new Intent(FeedbackFragment.FEEDBACK_SUCCESSFUL);
        intent.putExtra("ticket", createdIssue.getKey());
        LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).sendBroadcast(intent);
    }

    /**
     * Nothing is stored on failure; listeners get FEEDBACK_FAILED with no extras.
     */
    public void onFeedbackFailed() {
        UiUtil.alert(this, R.string.jconnect_droid_feedback_sending_failed);
        Intent intent = new Intent(FeedbackFragment.FEEDBACK_FAILED);
        LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).sendBroadcast(intent);
    }

    /**
     * Works like createFeedback, but shows the alert directly on the calling thread and starts the
     * task with execute, the default executor, instead of the thread pool.
     */
    public void reportAProblem(String feedback, Iterable<FeedbackAttachment> attachments) {
        UiUtil.alert(this, getString(R.string.jconnect_droid_sending_feedback, getPackageManager().getApplicationLabel(getApplicationInfo())));
        new CreateFeedbackTaskExtended(this).execute(buildParams(feedback, attachments));
    }

    @Override
    public void reply(Issue issue, String reply, final ServiceCallback<Comment> callback) {
        Preconditions.checkNotNull(issue, "issue");
        Preconditions.checkNotNull(reply, "reply");

        final ServiceCallback<IssueComment> resultCallbackIF = new ServiceCallback<IssueComment>() {
            @Override
            public void onResult(ServiceCallback.Status status, IssueComment result) {
                if (status == ServiceCallback.Status.SUCCESS) {
                    issuePersister.addCreatedComment(result.getIssueKey(), result.getComment());
                    UiUtil.alert(RemoteFeedbackServiceExtended1.this, R.string.jconnect_droid_reply_sent);
                } else {
                    UiUtil.alert(RemoteFeedbackServiceExtended1.this, R.string.jconnect_droid_reply_sending_failed);
                }
                if (callback != null) {
                    callback.onResult(status, result != null ? result.getComment() : null);
                }
            }
        };

        final String issueKey = issue.getKey();
        // The saved username, not the live login, becomes the author of the comment stored
        // locally.
        final String user = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getSavedUsername();

        new AsyncTask<ReplyTaskParams, Void, IssueComment>() {
            private ServiceCallback<IssueComment> resultCallback;

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the thread that calls executeOnExecutor, before the
                // background work starts.
                resultCallback = resultCallbackIF;
                Preconditions.checkNotNull(resultCallback, "serviceCallback");
            }

            @Override
            protected IssueComment doInBackground(ReplyTaskParams... paramsArray) {
                IssueComment issueComment = null;

                /* Create a comment in JIRA */
                CreateJiraComment jiraComment = new CreateJiraComment(issueKey);
                // A non-null result from createComment counts as posted; the stored Comment is
                // built locally with the current time rather than read back from the server.
                if (jiraComment.createComment(reply) != null) {

                    Comment comment = new Comment(user, reply, Calendar.getInstance().getTime());
                    issueComment = new IssueComment(issue.getKey(), comment);
                }

                return issueComment;
            }

            @Override
            protected void onPostExecute(IssueComment result) {
                // Null means the post failed; a result whose comment is empty is also reported as
                // FAILURE and so is never persisted.
                if (result == null || Comment.isEmpty(result.comment)) {
                    resultCallback.onResult(ServiceCallback.Status.FAILURE, result);
                } else {
                    resultCallback.onResult(ServiceCallback.Status.SUCCESS, result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ReplyTaskParams(baseConfig, issue.getKey(), reply));
    }

    @Override
    public void retrieveFeedbackItems(final ServiceCallback<IssuesWithComments> callback) {
        // On success the server's lastUpdated time is saved first and issues are merged only when
        // any came back; on failure an alert is shown. The caller is notified only when a result
        // object exists, so a failure with a null result never reaches it.
        final ServiceCallback<GetFeedbackItemsTask.FeedbackItemsResult> serviceCallback = new ServiceCallback<GetFeedbackItemsTask.FeedbackItemsResult>() {
            @Override
            public void onResult(ServiceCallback.Status status, GetFeedbackItemsTask.FeedbackItemsResult result) {
                if (status == ServiceCallback.Status.SUCCESS) {
                    issuePersister.setLastServerCheck(result.issues.lastUpdated());
                    if (result.issues.hasIssues()) {
                        issuePersister.updateUsingIssuesWithComments(result.issues);
                    }
                } else {
                    UiUtil.alert(RemoteFeedbackServiceExtended1.this, R.string.jconnect_droid_feedback_retrieving_failed);
                }
                if (callback != null && result != null) {
                    callback.onResult(status, result.issues);
                }
            }
        };
        // The stored last check time is sent with each request, so the timestamp saved on a
        // successful retrieval feeds into the next one.
        new GetFeedbackItemsTask(serviceCallback).execute(new GetFeedbackItemsParams(baseConfig, issuePersister.getLastServerCheck()));
    }

    /**
     * Carries the issue key together with the comment so the success path can persist the comment
     * under the right issue.
     */
    final static class IssueComment {
        private  final String issueKey;
        private final Comment comment;

        public IssueComment(String issueKey, Comment comment) {
            this.issueKey = issueKey;
            this.comment = comment;
        }

        public Comment getComment() {
            return comment;
        }

        public String getIssueKey() {
            return issueKey;
        }
    }

    /**
     * Lets a bound client in the same process get this service instance directly.
     */
    public final class Binding extends Binder {
        public RemoteFeedbackServiceExtended1 getService() {
            return RemoteFeedbackServiceExtended1.this;
        }
    }
}
