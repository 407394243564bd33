package com.atlassian.jconnect.droid.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the configuration of the Jira Mobile Connect library core, which no registry
 * serves. The Jira server URL, project key and API key are the application's manifest meta-data
 * under the names below; a missing server URL or project key is a configuration error, a missing
 * API key is sent empty.
 */
public class BaseConfig {

    public static final String SERVER_URL = "com.atlassian.jconnect.droid.serverUrl";
    public static final String PROJECT_KEY = "com.atlassian.jconnect.droid.projectKey";
    public static final String API_KEY = "com.atlassian.jconnect.droid.apiKey";

    private final Context context;
    private final String serverUrl;
    private final String projectKey;
    private final String apiKey;
    private final String error;

    public BaseConfig(Context context) {
        this.context = context.getApplicationContext();
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: reported through getError below
        }
        if (metaData == null) {
            metaData = Bundle.EMPTY;
        }
        serverUrl = metaData.getString(SERVER_URL);
        projectKey = metaData.getString(PROJECT_KEY);
        apiKey = metaData.getString(API_KEY, "");
        if (serverUrl == null) {
            error = "Jira connect: no " + SERVER_URL + " in the manifest";
        } else if (projectKey == null) {
            error = "Jira connect: no " + PROJECT_KEY + " in the manifest";
        } else {
            error = null;
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public UniqueId uniqueId() {
        return new UniqueId(context);
    }

    public boolean hasError() {
        return error != null;
    }

    public String getError() {
        return error;
    }
}
