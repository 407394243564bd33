/*
 * Holds in final fields the outcome passed to onFinish. Its package-private constructor limits
 * creation to this package, and rawResponse is null for PUT and DELETE.
 */
package com.talmezo.utils.rest;

public class RestClientSuccessfulResult implements RestClientResult {
    private final String rawResponse;
    private final int responseCode;
    
    RestClientSuccessfulResult(String rawResponse, int responseCode) {
        this.rawResponse = rawResponse;
        this.responseCode = responseCode;
    }
    
    @Override
    public String getRawResponse() {
        return rawResponse;
    }
    
    @Override
    public int getResponseCode() {
        return responseCode;
    }
}
