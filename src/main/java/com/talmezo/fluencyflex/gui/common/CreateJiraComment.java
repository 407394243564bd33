/*
 * Posts a text comment to one issue's comment URL on the endpoint from URLUtil. The issue id is
 * fixed when the object is built. Each createComment call builds its own client and sends a JSON
 * body with Basic authorization taken from CreateJiraReport.getSecret().
 */
package com.talmezo.fluencyflex.gui.common;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateJiraComment {

    private static final Logger logger = LoggerFactory.getLogger(CreateJiraComment.class.getSimpleName());


    private String jiraId;

    public CreateJiraComment(String jiraId){

        this.jiraId = jiraId;
    }
    /**
     * A fresh client is built for each call, with 600-second connect, read and write timeouts and
     * retry on connection failure.
     */
    private OkHttpClient getHttpClient(){
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(600, TimeUnit.SECONDS);
        builder.readTimeout(600, TimeUnit.SECONDS);
        builder.writeTimeout(600, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }
/**
 * Blocks on execute(). Returns the body on a 2xx; returns null on any other status or on an
 * exception, which is logged.
 */
public String createComment(String comment){

    OkHttpClient client = getHttpClient();
        // escapeJson escapes quotes and control characters, so a comment of He said "hi" is sent
        // as {"body":"He said \"hi\""}. A null comment escapes to null, which becomes the text
        // "null" in the body.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{\"body\":\"" + StringEscapeUtils.escapeJson(comment) + "\"}");

        logger.debug("request for service desk attachment:" + URLUtil.getJIRAEndpoint() + "/issue/" + jiraId + "/comment");
        okhttp3.Request.Builder builder_http = new okhttp3.Request.Builder();
        builder_http.url(URLUtil.getJIRAEndpoint() + "/issue/" + jiraId + "/comment");
        builder_http.post(body);
        builder_http.addHeader("Content-Type", "application/json");
        builder_http.addHeader("Authorization", "Basic " + CreateJiraReport.getSecret());
        builder_http.addHeader("Cache-Control", "no-cache");
        builder_http.addHeader("X-Atlassian-Token", "nocheck");
        okhttp3.Request request = builder_http.build();
        try {
            okhttp3.Response response = client.newCall(request).execute();
            // Get response body
            if (response.isSuccessful()) {
                String responseS = response.body().string();
                logger.info("response from jira:" + responseS);
                // string() reads the whole body and closes it, so returning here leaves nothing
                // open.
                return responseS;
            } else {
                String responseS = response.body().string();
                logger.info("error in creating comment:" + responseS);
            }
            // This is reached only after a non-2xx response.
            response.body().close();
        } catch (Exception ex){
            logger.error("error in creating comment", ex);
        }
        return null;
    }
}
