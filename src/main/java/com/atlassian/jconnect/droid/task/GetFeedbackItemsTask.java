/*
 * Runs one REST request off the main thread and hands the outcome to a ServiceCallback on the main
 * thread. doInBackground builds the request from the first params item, parses each issue with
 * IssueParser and pairs them with the server's lastUpdated. A non-200 status, an I/O error or a
 * JSON error yields null, which onPostExecute reports as FAILURE with a null result. The HTTP
 * client is closed in every case.
 */
package com.atlassian.jconnect.droid.task;

import android.os.AsyncTask;

import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssueParser;
import com.atlassian.jconnect.droid.jira.IssuesWithComments;
import com.atlassian.jconnect.droid.net.RestURLGenerator;
import com.atlassian.jconnect.droid.net.Utility;
import com.atlassian.jconnect.droid.net.params.GetFeedbackItemsParams;
import com.atlassian.jconnect.droid.service.ServiceCallback;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the issues of this install that changed since the last check. The server answers
 * {"lastUpdated": millis, "issues": [issue, ...]}; any other answer is a failure.
 */
public class GetFeedbackItemsTask extends AsyncTask<GetFeedbackItemsParams, Void, GetFeedbackItemsTask.FeedbackItemsResult> {

    private static final Logger logger = LoggerFactory.getLogger(GetFeedbackItemsTask.class.getSimpleName());
    /**
     * Called once, from onPostExecute, with SUCCESS and a non-null result or with FAILURE and
     * null.
     */
    private final ServiceCallback<FeedbackItemsResult> callback;

    public GetFeedbackItemsTask(ServiceCallback<FeedbackItemsResult> callback) {
        this.callback = callback;
    }

    @Override
    protected FeedbackItemsResult doInBackground(GetFeedbackItemsParams... params) {
        final CloseableHttpClient client = Utility.getHttpClient();
        try {
            HttpResponse response = client.execute(RestURLGenerator.getIssuesRequest(params[0]));
            // The body is read before the status check so that an error reply can be logged with
            // its text.
            String body = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                logger.error("Received " + response.getStatusLine() + " for " + params[0] + ": " + body);
                return null;
            }
            JSONObject json = new JSONObject(body);
            // getJSONArray and getLong throw JSONException when a key is missing or has the wrong
            // type, and the catch turns that into a failure.
            JSONArray jsonIssues = json.getJSONArray("issues");
            List<Issue> issues = new ArrayList<>();
            IssueParser parser = new IssueParser(GetFeedbackItemsTask.class.getSimpleName());
            // Issues keep the server's order; an empty array gives an empty list, which still
            // counts as success.
            for (int i = 0; i < jsonIssues.length(); i++) {
                issues.add(parser.parse(jsonIssues.getJSONObject(i)));
            }
            return new FeedbackItemsResult(new IssuesWithComments(issues, json.getLong("lastUpdated")));
        } catch (IOException | JSONException e) {
            logger.error("Failed to retrieve feedback items", e);
            return null;
        } finally {
            // Closing sits in finally, so it also runs after the early null returns.
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(FeedbackItemsResult result) {
        callback.onResult(result != null ? ServiceCallback.Status.SUCCESS : ServiceCallback.Status.FAILURE, result);
    }

    /**
     * Carries the issues and lastUpdated to the callback as one value.
     */
    public static final class FeedbackItemsResult {
        public final IssuesWithComments issues;

        public FeedbackItemsResult(IssuesWithComments issues) {
            this.issues = issues;
        }
    }
}
