/*
 * Does the same issue-create and comment POST work as HttpClient, except that issue creation runs
 * on a client built by this class's own getHttpClient. That client has 60 second connect, socket
 * and pool-lease timeouts instead of Utility's 10 seconds. The comment overload still takes its
 * client from Utility.getHttpClient, so it keeps the 10 second limits. As in HttpClient, a connect
 * call must come first, because it sets the client and post fields that close and getIssue's error
 * log read later. The logger is named after HttpClient, so this class's entries appear under that
 * name.
 */
package com.atlassian.jconnect.droid.net;

import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssueParser;
import com.atlassian.jconnect.droid.net.params.CreateIssueParams;
import com.atlassian.jconnect.droid.net.params.ReplyTaskParams;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLContextBuilder;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientExtended {
    CloseableHttpClient client;
    HttpPost post;

    Logger logger = LoggerFactory.getLogger(HttpClient.class.getSimpleName());

    Issue issue;

    // Same setup as Utility.getHttpClient, but with 60 second timeouts
    private CloseableHttpClient getHttpClient() {
        try {
            // The SSL context is created in build(), which is where NoSuchAlgorithmException,
            // handled below, or KeyManagementException, caught by the general handler, can be
            // thrown.
            SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
            sslContextBuilder.useTLS();
            SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContextBuilder.build());
            RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
            // Values are in milliseconds, so 60000 gives 60 seconds each for opening the
            // connection, waiting between incoming data packets, and leasing a connection from the
            // pool.
            requestConfigBuilder.setConnectTimeout(60000);
            requestConfigBuilder.setSocketTimeout(60000);
            requestConfigBuilder.setConnectionRequestTimeout(60000);
            requestConfigBuilder.setStaleConnectionCheckEnabled(false);
            RequestConfig requestConfig = requestConfigBuilder.build();
            HttpClientBuilder builder = HttpClients.custom();
            builder.setSSLSocketFactory(sslSocketFactory);
            builder.setDefaultRequestConfig(requestConfig);
            // Without retries, a POST that fails partway surfaces as IOException in connect
            // instead of being resent. Redirects are not followed, so a 3xx reply reaches getIssue
            // as a non-200 status and yields null.
            builder.disableAutomaticRetries();
            builder.disableRedirectHandling();
            builder.disableCookieManagement();

            return builder.build();
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException occurred while getting the httpClient, return a default client - Stack Trace:", e);
            return HttpClients.createDefault();
        } catch (Exception e) {
            logger.error("An exception occurred while getting the httpClient, return a default client - Stack Trace:");
            e.printStackTrace();
            return HttpClients.createDefault();
        }
    }

    /**
     * Closes the client from the most recent connect; before any connect the client field is still
     * null, so this throws NullPointerException.
     */
    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the executed response, or null on IOException; the println calls write the request,
     * entity and response objects to standard output.
     */
    public HttpResponse connect(HttpEntity entity, CreateIssueParams params) {
        client = getHttpClient();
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

    public String getCommentJson(HttpResponse response, ReplyTaskParams params) {
        try {
            StatusLine statusLine = response.getStatusLine();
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
     * Expects a non-null response from connect, because only IOException and JSONException are
     * caught here and any other exception propagates to the caller.
     */
    public Issue getIssue(HttpResponse response) {
        try {
            StatusLine statusLine = response.getStatusLine();
            String body = EntityUtils.toString(response.getEntity());
            // On a non-200 status or a failure, null is returned.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                issue = new IssueParser(ACRA.LOG_TAG).parse(new JSONObject(body));
                return issue;
            }
            // post.getURI() is the request from the latest connect, so the log names the endpoint
            // that returned this status.
            logger.error(String.format("Queried %s and Received %s: %s: %s", post.getURI(), statusLine.getStatusCode(), statusLine.getReasonPhrase(), body));
        } catch (IOException e) {
            logger.error("Failed to create JIRA issue", e);
        } catch (JSONException e) {
            logger.error("Failed to parse create issue json response", e);
        }

        return null;
    }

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
