package com.talmezo.capd.client;

/**
 * Holds details of an error occurred in the CAPD Client. This will have a friendly description
 * and an exception if there was an exception that caused the error.
 */
public class InternalCapdErrorDetails {
    private final String description;
    private final String rawResponse;
    private final Exception ex;
    /**
     * SubmitSectionsErrorHandler branches on this value. 424 and 426 trigger a session restart.
     */
    private final int responseCode;

    /**
     * The exception is null in this form. logErrorDetails and the endSession failure callback
     * check for null before using it.
     */
    InternalCapdErrorDetails(String description, String rawResponse, int responseCode) {
        this(description, rawResponse, responseCode, null);
    }

    InternalCapdErrorDetails(String description, String rawResponse, int responseCode, Exception ex) {
        this.description = description;
        this.rawResponse = rawResponse;
        this.responseCode = responseCode;
        this.ex = ex;
    }

    /**
     * @return description will contain a description of the error that occurred
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return exception may have a Java exception describing the problem
     */
    public Exception getException() {
        return ex;
    }

    /**
     * @return server response text
     */
    public String getRawResponse() {
        return rawResponse;
    }

    /**
     * @return HTTP response status code
     */
    public int getResponseCode() {
        return responseCode;
    }
}
