/*
 * Immutable holder for the server URL, project key, API key, device uuid and last check-in time
 * used when requesting feedback items, built either from explicit values or read from a
 * BaseConfig.
 */
package com.atlassian.jconnect.droid.net.params;

import com.atlassian.jconnect.droid.config.BaseConfig;

import java.util.Date;

public final class GetFeedbackItemsParams {

    private final String baseUrl;
    private final String project;
    private final String apiKey;
    private final String uuid;
    /**
     * Epoch milliseconds; toString renders it as a Date, so 0 prints the epoch in the default time
     * zone.
     */
    private final long lastCheckInMillis;

    public GetFeedbackItemsParams(String baseUrl, String project, String apiKey, String uuid, long lastCheckInMillis) {
        this.baseUrl = baseUrl;
        this.project = project;
        this.apiKey = apiKey;
        this.uuid = uuid;
        this.lastCheckInMillis = lastCheckInMillis;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getLastCheckInMillis() {
        return lastCheckInMillis;
    }

    public String getProject() {
        return project;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return "RequestParams[baseUrl=" + baseUrl + ",project=" + project + ",apiKey=" + apiKey + ",uuid=" + uuid + ",lastCheck=" + new Date(lastCheckInMillis).toString() + "]";
    }

    public GetFeedbackItemsParams(BaseConfig config, long lastCheckInMillis) {
        this.baseUrl = config.getServerUrl();
        this.project = config.getProjectKey();
        this.apiKey = config.getApiKey();
        // The uuid comes from the config's unique-id object, not from the config itself.
        this.uuid = config.uniqueId().getUuid();
        this.lastCheckInMillis = lastCheckInMillis;

    }
}
