package com.atlassian.jconnect.droid.net;

import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssueParser;
import com.atlassian.jconnect.droid.net.params.CreateIssueParams;
import com.atlassian.jconnect.droid.net.params.ReplyTaskParams;

import cz.msebera.android.httpclient.client.o.a_2;
import cz.msebera.android.httpclient.client.q.c_2;
import cz.msebera.android.httpclient.client.q.i;
import cz.msebera.android.httpclient.conn.ssl.f_2;
import cz.msebera.android.httpclient.conn.ssl.g_2;
import cz.msebera.android.httpclient.f0;
import cz.msebera.android.httpclient.l;
import cz.msebera.android.httpclient.p0.i.e_2;
import cz.msebera.android.httpclient.p0.i.j;
import cz.msebera.android.httpclient.p0.i.k;
import cz.msebera.android.httpclient.s;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mirrors HttpClient but builds its own client for issue creation. The logger takes HttpClient's
 * name, so messages from both classes share one tag.
 */
public class HttpClientExtended {
    e_2 client;
    i post;

    Logger logger = LoggerFactory.getLogger(HttpClient.class.getSimpleName());

    Issue issue;

    // Same setup as Utility.getHttpClient, but with 60 second timeouts
    private e_2 getHttpClient() {
        try {
            g_2 sslContextBuilder = new g_2();
            sslContextBuilder.b();
            f_2 sslSocketFactory = new f_2(sslContextBuilder.a());
            a_2.a_3 requestConfigBuilder = a_2.q();
            // These three 60000 values are the only difference from Utility.getHttpClient, which
            // uses 10000 each. Keep every other step in step with it.
            requestConfigBuilder.d(60000);
            requestConfigBuilder.a(60000);
            requestConfigBuilder.b(60000);
            requestConfigBuilder.f(false);
            a_2 requestConfig = requestConfigBuilder.a();
            j builder = k.b();
            builder.a(sslSocketFactory);
            builder.a(requestConfig);
            builder.b();
            builder.c();
            builder.d();

            return builder.a();
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException occurred while getting the httpClient, return a default client - Stack Trace:", e);
            return k.a();
        } catch (Exception e) {
            logger.error("An exception occurred while getting the httpClient, return a default client - Stack Trace:");
            e.printStackTrace();
            return k.a();
        }
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public s connect(l entity, CreateIssueParams params) {
        client = getHttpClient();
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

    public String getCommentJson(s response, ReplyTaskParams params) {
        try {
            f0 statusLine = response.h();
            // Fully qualified because g_2 is imported here as the SSL builder class.
            String body = cz.msebera.android.httpclient.u0.g_2.c(response.e());
            if (statusLine.b() == 200) {
                return body;
            }
            logger.error(String.format("Received %s (%s): %s", statusLine.b(), statusLine.c(), body));
        } catch (IOException e) {
            logger.error("Failed to add comment to " + params.getIssueKey(), e);
        }
        return null;
    }

    public Issue getIssue(s response) {
        try {
            f0 statusLine = response.h();
            String body = cz.msebera.android.httpclient.u0.g_2.c(response.e());
            // On a non-200 status or a failure, the issue parsed earlier by this instance is
            // returned, or null.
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
        // This uses Utility.getHttpClient, not the local builder, so comment replies get 10000
        // rather than 60000.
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
