package com.atlassian.jconnect.droid.net.params;

import com.atlassian.jconnect.droid.config.BaseConfig;

/**
 * Stand-in for the reply parameters of the Jira Mobile Connect library core, which no registry
 * serves: the configuration, the issue replied to and the reply's text.
 */
public final class ReplyTaskParams {

    private final BaseConfig config;
    private final String issueKey;
    private final String reply;

    public ReplyTaskParams(BaseConfig config, String issueKey, String reply) {
        this.config = config;
        this.issueKey = issueKey;
        this.reply = reply;
    }

    public BaseConfig getConfig() {
        return config;
    }

    public String getIssueKey() {
        return issueKey;
    }

    public String getReply() {
        return reply;
    }
}
