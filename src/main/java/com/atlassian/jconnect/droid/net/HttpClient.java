package com.atlassian.jconnect.droid.net;

import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssueParser;
import com.atlassian.jconnect.droid.net.params.CreateIssueParams;
import com.atlassian.jconnect.droid.net.params.ReplyTaskParams;

import cz.msebera.android.httpclient.client.q.c_2;
import cz.msebera.android.httpclient.client.q.i;
import cz.msebera.android.httpclient.f0;
import cz.msebera.android.httpclient.l;
import cz.msebera.android.httpclient.p0.i.e_2;
import cz.msebera.android.httpclient.s;
import cz.msebera.android.httpclient.u0.g_2;

import java.io.IOException;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each connect call rebuilds client and replaces post, so close and the error log in getIssue act
 * only on the most recent request.
 */
public class HttpClient {
    e_2 client;
    i post;

    Logger logger = LoggerFactory.getLogger(HttpClient.class.getSimpleName());

    Issue issue;

    /**
     * Calling this before any connect throws NullPointerException, since client is set only there.
     */
    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the request throws IOException, so callers must check before reading the
     * response.
     */
    public s connect(l entity, CreateIssueParams params) {
        client = Utility.getHttpClient();
        try {
            post = RestURLGenerator.getIssueCreateRequest(params);
            System.out.println("post obj" + post);
            post.a(entity);
            System.out.println("entity:" + entity);
            c_2 response = client.a(post);
            System.out.println("resp:" + response);
            return response;
        } catch (IOException e) {
            logger.error("Failed to create JIRA issue", e);
        }
        return null;

    }

    /**
     * Only status 200 counts as success. Any other status, including other 2xx codes, logs the
     * body and returns null, which is why the body is read first.
     */
    public String getCommentJson(s response, ReplyTaskParams params) {
        try {
            f0 statusLine = response.h();
            String body = g_2.c(response.e());
            if (statusLine.b() == 200) {
                return body;
            }
            logger.error(String.format("Received %s (%s): %s", statusLine.b(), statusLine.c(), body));
        } catch (IOException e) {
            logger.error("Failed to add comment to " + params.getIssueKey(), e);
        }
        return null;
    }

    /**
     * On a non-200 status or an exception, this returns the issue this instance last parsed, or
     * null if there is none.
     */
    public Issue getIssue(s response) {
        try {
            f0 statusLine = response.h();
            String body = g_2.c(response.e());
            if (statusLine.b() == 200) {
                issue = new IssueParser(ACRA.LOG_TAG).parse(new JSONObject(body));
                return issue;
            }
            logger.error(String.format("Queried %s and Received %s: %s: %s", post.j(), statusLine.b(), statusLine.c(), body));
        } catch (IOException e) {
            logger.error("Failed to create JIRA issue", e);
        } catch (JSONException e) {
            logger.error("Failed to parse create issue json response", e);
        }

        return issue;
    }

    public s connect(l entity, ReplyTaskParams params) {
        client = Utility.getHttpClient();
        try {
            post = RestURLGenerator.createIssueComment(params);
            post.a(entity);
            return client.a(post);
        } catch (IOException e) {
            logger.error("Failed to create JIRA issue", e);
        }
        return null;

    }

}
