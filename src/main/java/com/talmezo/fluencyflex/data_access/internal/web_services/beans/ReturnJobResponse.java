/*
 * Immutable holder filled through its single constructor; getters expose the success flag, error
 * message, latest version and job version, while toString prints all seven fields for logging.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

import com.talmezo.fluencyflex.beans.JobWorkflowState;

/**
 * The outcome of a returnJob call: on success the new text and job versions and workflow state,
 * on a fault its error code and message and the server's latest job version.
 */
public class ReturnJobResponse {

    private final boolean success;
    private final String errorCode;
    private final String errorMessage;
    /**
     * Kept as a String, unlike the int text and job versions.
     */
    private final String latestVersion;
    private final int textVersion;
    private final int jobVersion;
    private final JobWorkflowState jobWorkflowState;

    /**
     * No checks are made; a fault reply passes its error fields and whatever version values it
     * has.
     */
    public ReturnJobResponse(boolean success, String errorCode, String errorMessage, String latestVersion,
            int textVersion, int jobVersion, JobWorkflowState jobWorkflowState) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.latestVersion = latestVersion;
        this.textVersion = textVersion;
        this.jobVersion = jobVersion;
        this.jobWorkflowState = jobWorkflowState;
    }

    /**
     * False marks a fault; the error message and latest version are then the meaningful fields.
     */
    public boolean getSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public int getJobVersion() {
        return jobVersion;
    }

    @Override
    public String toString() {
        // Strings are quoted in the output, so a null field prints as 'null' inside quotes.
        return "ReturnJobResponse{success=" + success + ", errorCode='" + errorCode + "', errorMessage='"
                + errorMessage + "', latestVersion='" + latestVersion + "', textVersion=" + textVersion
                + ", jobVersion=" + jobVersion + ", jobWorkflowState=" + jobWorkflowState + '}';
    }
}
