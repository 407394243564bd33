package com.atlassian.jconnect.droid.net.params;

import com.atlassian.jconnect.droid.service.FeedbackAttachment;

import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the issue-creation parameters of the Jira Mobile Connect library core, which no
 * registry serves: the server, project and API key the issue goes to and the issue's fields. The
 * request body and the attachments are the subclass's.
 */
public abstract class CreateIssueParams {

    protected final String serverUrl;
    protected final String project;
    protected final String apiKey;
    protected final String uuid;
    protected final String udid;
    protected final String appVersion;
    protected final String appPackageName;
    protected final String summary;
    protected final String description;
    protected final Boolean isCrash;
    protected final String issueType;

    protected CreateIssueParams(Builder builder) {
        this.serverUrl = builder.serverUrl;
        this.project = builder.project;
        this.apiKey = builder.apiKey;
        this.uuid = builder.uuid;
        this.udid = builder.udid;
        this.appVersion = builder.appVersion;
        this.appPackageName = builder.appPackageName;
        this.summary = builder.summary;
        this.description = builder.description;
        this.isCrash = builder.isCrash;
        this.issueType = builder.issueType;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getProject() {
        return project;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getUuid() {
        return uuid;
    }

    protected abstract JSONObject generateJSONfromParams() throws JSONException;

    public abstract MultipartEntityBuilder toMultipartEntity();

    public abstract static class Builder {
        protected final String serverUrl;
        protected final String project;
        protected final String apiKey;
        protected String uuid;
        protected String udid;
        protected String appVersion;
        protected String appPackageName;
        protected String summary;
        protected String description;
        protected Boolean isCrash;
        protected String issueType;

        protected Builder(String serverUrl, String project, String apiKey) {
            this.serverUrl = serverUrl;
            this.project = project;
            this.apiKey = apiKey;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder udid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder appPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder summary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder isCrash(boolean isCrash) {
            this.isCrash = isCrash;
            return this;
        }

        public Builder type(String issueType) {
            this.issueType = issueType;
            return this;
        }

        public abstract Builder addAttachment(FeedbackAttachment attachment);

        public abstract Builder addAttachments(Iterable<FeedbackAttachment> attachments);

        public abstract CreateIssueParams build();
    }
}
