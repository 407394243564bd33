/*
 * Builds the HTTP client used for JIRA requests, with TLS sockets, 10 second timeouts, and no
 * retries, redirect following or cookie storage.
 */
package com.atlassian.jconnect.droid.net;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLContextBuilder;

import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utility {
    static Logger logger = LoggerFactory.getLogger(Utility.class.getSimpleName());

    /**
     * Never returns null. Any exception falls back to HttpClients.createDefault(), which is built
     * without requestConfig.
     */
    public static CloseableHttpClient getHttpClient() {
        try {
            SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
            sslContextBuilder.useTLS();
            SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContextBuilder.build());
            RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
            // Timeouts are in milliseconds, so 10000 gives each phase 10 seconds: connecting,
            // waiting for socket data, and leasing a pooled connection.
            requestConfigBuilder.setConnectTimeout(10000);
            requestConfigBuilder.setSocketTimeout(10000);
            requestConfigBuilder.setConnectionRequestTimeout(10000);
            // Stale-connection checking is turned off, so a pooled connection is reused without
            // first being checked.
            requestConfigBuilder.setStaleConnectionCheckEnabled(false);
            RequestConfig requestConfig = requestConfigBuilder.build();
            HttpClientBuilder builder = HttpClients.custom();
            builder.setSSLSocketFactory(sslSocketFactory);
            builder.setDefaultRequestConfig(requestConfig);
            // Because retries and redirect following are disabled, failed requests and 3xx replies
            // go straight back to the caller.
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
}
