package com.atlassian.jconnect.droid.net;

import android.net.Uri;

import com.atlassian.jconnect.droid.config.BaseConfig;
import com.atlassian.jconnect.droid.net.params.CreateIssueParams;
import com.atlassian.jconnect.droid.net.params.GetFeedbackItemsParams;
import com.atlassian.jconnect.droid.net.params.ReplyTaskParams;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;

/**
 * Stand-in for the request addresses of the Jira Mobile Connect library core, which no registry
 * serves. Every request goes to {server}/rest/jconnect/1.0/issue/..., naming the project, the API
 * key and the install's uuid as query parameters.
 */
public final class RestURLGenerator {

    private static final String ISSUE_PATH = "rest/jconnect/1.0/issue";

    private RestURLGenerator() {
    }

    public static HttpPost getIssueCreateRequest(CreateIssueParams params) {
        return new HttpPost(issueUri(params.getServerUrl(), "create", params.getProject(), params.getApiKey(),
                params.getUuid()).build().toString());
    }

    public static HttpPost createIssueComment(ReplyTaskParams params) {
        BaseConfig config = params.getConfig();
        return new HttpPost(issueUri(config.getServerUrl(), "comment/" + params.getIssueKey(), config.getProjectKey(),
                config.getApiKey(), config.uniqueId().getUuid()).build().toString());
    }

    public static HttpGet getIssuesRequest(GetFeedbackItemsParams params) {
        return new HttpGet(issueUri(params.getBaseUrl(), "updates", params.getProject(), params.getApiKey(),
                params.getUuid()).appendQueryParameter("sinceMillis", String.valueOf(params.getLastCheckInMillis()))
                .build().toString());
    }

    private static Uri.Builder issueUri(String serverUrl, String action, String project, String apiKey, String uuid) {
        return Uri.parse(serverUrl).buildUpon()
                .appendEncodedPath(ISSUE_PATH)
                .appendEncodedPath(action)
                .appendQueryParameter("project", project)
                .appendQueryParameter("apikey", apiKey)
                .appendQueryParameter("uuid", uuid);
    }
}
