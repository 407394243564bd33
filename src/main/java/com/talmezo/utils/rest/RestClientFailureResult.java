/*
 * Holds in final fields the failure passed to onFail by RestClient. It keeps a readable
 * description and the raw body when one was read, otherwise null. It also keeps the HTTP status,
 * or 0 or -1 when none was obtained, and the exception when an IOException caused the failure.
 */
package com.talmezo.utils.rest;

public class RestClientFailureResult implements RestClientResult {
    private final String description;
    private final String rawResponse;
    private final int responseCode;
    
    /**
     * Null when the three-argument constructor was used.
     */
    private final Exception ex;

    public RestClientFailureResult(String description, String rawResponse, int responseCode) {
        this(description, rawResponse, responseCode, null);
    }
    
    public RestClientFailureResult(String description, String rawResponse, int responseCode, Exception ex) {
        super();
        this.description = description;
        this.rawResponse = rawResponse;
        this.responseCode = responseCode;
        this.ex = ex;
    }
    
    public String getDescription() {
        return description;
    }
    
    @Override
    public String getRawResponse() {
        return rawResponse;
    }
    
    @Override
    public int getResponseCode() {
        return responseCode;
    }
    
    public Exception getException() {
        return ex;
    }
}
