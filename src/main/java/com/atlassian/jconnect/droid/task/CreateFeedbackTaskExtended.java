package com.atlassian.jconnect.droid.task;

import android.os.AsyncTask;

import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.net.HttpClientExtended;
import com.atlassian.jconnect.droid.net.params.CreateIssueParamsExtended;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceExtended1;

import cz.msebera.android.httpclient.HttpResponse;

/**
 * Posts the feedback issue with its attachments in the background, then tells the service on the
 * main thread whether the issue was created.
 */
public class CreateFeedbackTaskExtended extends AsyncTask<CreateIssueParamsExtended, Void, Issue> {

    private final RemoteFeedbackServiceExtended1 service;

    public CreateFeedbackTaskExtended(RemoteFeedbackServiceExtended1 service) {
        this.service = service;
    }

    @Override
    protected Issue doInBackground(CreateIssueParamsExtended... params) {
        final HttpClientExtended client = new HttpClientExtended();
        final HttpResponse response = client.connect(params[0].toMultipartEntity().build(), params[0]);
        // connect gives null when the request could not be made
        Issue createdIssue = (response != null) ? client.getIssue(response) : null;
        client.close();
        return createdIssue;
    }

    @Override
    protected void onPostExecute(Issue createdIssue) {
        if (createdIssue != null) {
            service.onFeedbackCreated(createdIssue);
        } else {
            service.onFeedbackFailed();
        }
    }
}
