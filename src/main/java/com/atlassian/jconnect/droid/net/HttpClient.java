/*
 * Sends issue-create and comment POST requests to a JIRA REST endpoint and reads their replies. A
 * caller first calls one of the two connect overloads. Each overload builds a fresh client from
 * Utility.getHttpClient, gets the POST from RestURLGenerator, attaches the given entity and
 * executes it. The response then goes to getIssue or getCommentJson, and close releases the
 * client. The client and post fields carry state between these calls, so getIssue's error log
 * depends on post from the preceding connect, and close depends on client having been set.
 */
package com.atlassian.jconnect.droid.net;

import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssueParser;
import com.atlassian.jconnect.droid.net.params.CreateIssueParams;
import com.atlassian.jconnect.droid.net.params.ReplyTaskParams;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient {
    /**
     * Replaced on each connect call; close acts only on the latest one.
     */
    CloseableHttpClient client;
    HttpPost post;

    Logger logger = LoggerFactory.getLogger(HttpClient.class.getSimpleName());

    /**
     * Holds the last issue parsed by getIssue; left unchanged when the status is not 200 or
     * parsing fails.
     */
    Issue issue;

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw response, or null if building or executing the request throws IOException;
     * the caller then passes the response to getIssue.
     */
    public HttpResponse connect(HttpEntity entity, CreateIssueParams params) {
        client = Utility.getHttpClient();
        try {
            post = RestURLGenerator.getIssueCreateRequest(params);
            System.out.println("post obj" + post);
            post.setEntity(entity);
            System.out.println("entity:" + entity);
            CloseableHttpResponse response = client.execute(post);
            System.out.println("resp:" + response);
            return response;
        } catch (IOException e) {
            logger.error("Failed to create JIRA issue", e);
        }
        return null;

    }

    /**
     * Returns the body text only for status 200; any other status, for example 201, is logged with
     * its reason phrase and body and yields null.
     */
    public String getCommentJson(HttpResponse response, ReplyTaskParams params) {
        try {
            StatusLine statusLine = response.getStatusLine();
            // The whole body is read before the status check so it can be logged on failure;
            // reading it consumes the entity.
            String body = EntityUtils.toString(response.getEntity());
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                return body;
            }
            logger.error(String.format("Received %s (%s): %s", statusLine.getStatusCode(), statusLine.getReasonPhrase(), body));
        } catch (IOException e) {
            logger.error("Failed to add comment to " + params.getIssueKey(), e);
        }
        return null;
    }

    /**
     * On a non-200 status or an exception, this returns null.
     */
    public Issue getIssue(HttpResponse response) {
        try {
            StatusLine statusLine = response.getStatusLine();
            String body = EntityUtils.toString(response.getEntity());
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                issue = new IssueParser(ACRA.LOG_TAG).parse(new JSONObject(body));
                return issue;
            }
            logger.error(String.format("Queried %s and Received %s: %s: %s", post.getURI(), statusLine.getStatusCode(), statusLine.getReasonPhrase(), body));
        } catch (IOException e) {
            logger.error("Failed to create JIRA issue", e);
        } catch (JSONException e) {
            logger.error("Failed to parse create issue json response", e);
        }

        return null;
    }

    /**
     * Follows the same flow as the create overload but builds the comment POST for the issue in
     * params, and it shares the create path's failure log message.
     */
    public HttpResponse connect(HttpEntity entity, ReplyTaskParams params) {
        client = Utility.getHttpClient();
        try {
            post = RestURLGenerator.createIssueComment(params);
            post.setEntity(entity);
            return client.execute(post);
        } catch (IOException e) {
            logger.error("Failed to create JIRA issue", e);
        }
        return null;

    }

}
