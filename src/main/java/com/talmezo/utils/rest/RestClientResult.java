package com.talmezo.utils.rest;

/**
 * What every REST call result carries: the body as read (may be null) and the HTTP status.
 */
public interface RestClientResult {
    String getRawResponse();

    int getResponseCode();
}
