package com.atlassian.jconnect.droid.service;

import android.os.Binder;

import com.atlassian.jconnect.droid.jira.Comment;
import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssuesWithComments;

/**
 * Operations a feedback service offers to bound clients.
 */
public interface RemoteFeedbackServiceInterface {

    /**
     * Sends feedback with optional attachments. No result is returned to the caller.
     */
    public void createFeedback(String feedback, Iterable<FeedbackAttachment> attachments);

    /**
     * Requests issues and their comments from the server and, if any,
     * updates local storage with the retrieved issues and comments.
     *
     * @param callback callback that will be notified when retrieval of
     *                 issues completed, successfully or not.
     */
    public void retrieveFeedbackItems(ServiceCallback<IssuesWithComments> callback);

    /**
     * Posts {@code reply} as a comment under the existing issue.
     * <p/>
     * If communication problems occur, {@link ServiceCallback.Status#FAILURE}
     * will be sent to {@code callback} and no comment will be stored.
     *
     * @param issue    issue under which a reply will be posted
     * @param reply    text of the comment, must be not {@code null}
     * @param callback callback that will be notified when posting the
     *                 reply completed, successfully or not.
     */
    public void reply(Issue issue, String reply, final ServiceCallback<Comment> callback);



    /**
     * getService here always returns null, so the service instance has to come from the
     * implementing service's own binder.
     */
    static class Binding extends Binder {
        public RemoteFeedbackServiceInterface getService() {
            return null;
        }
    }
}
