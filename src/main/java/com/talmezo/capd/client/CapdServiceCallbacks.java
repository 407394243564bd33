/*
 * Declares the calls each parsed CapdAlert gets for reporting response codes and session ids,
 * setting user and message fields, and submitting requests.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.rest.RestClientFailureResult;

import java.util.List;
import java.util.Map;

/**
 * Callbacks handed to each {@link CapdAlert} created while parsing alerts.
 */
interface CapdServiceCallbacks {

    void onResponseCode(int code);

    void onSessionId(String sessionId);

    /**
     * The success callback receives no value, and the failure callback receives a
     * RestClientFailureResult.
     */
    void submitRequest(List<Map<String, Object>> movedCommands, CallbackFunction<Void> submissionCallback, CallbackFunction<RestClientFailureResult> failureCallback);

    void setAuthorOid(String authorOid);

    void setLocation(String location);

    void setUsername(String username);

    void setTitle(String title);

    void setCode(String code);

    void setText(String text);

}
