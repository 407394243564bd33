/*
 * Wraps a RestClient to open and close sessions on the "rest/incnlp/sessions" endpoint, turning
 * raw REST callbacks into typed results. startSession builds a JSON body, POSTs it, parses the
 * reply into a SessionInfo wrapped in a SessionResult, and sends parse errors to the same failure
 * callback the REST layer uses. pendingHandle holds the latest POST handle, and each new start
 * cancels the one before it. endSession issues a DELETE on the session's own path and reports only
 * that it completed.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.ThrowableUtils;
import com.talmezo.utils.rest.CancellableHandle;
import com.talmezo.utils.rest.RestClient;
import com.talmezo.utils.rest.RestClientFailureResult;
import com.talmezo.utils.rest.RestClientSuccessfulResult;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class CapdSessionClient {

    private static Logger logger = Logger.getLogger("RestClientSession");
    /**
     * Handle of the most recent startSession POST, kept so the next start can cancel it; nothing
     * resets it when the call completes.
     */
    private CancellableHandle pendingHandle;
    private final RestClient restClient;

    CapdSessionClient(RestClient restClient) {
        this.restClient = restClient;
    }

    CancellableHandle startSession(String cvId, int sessionNumber, Map<String, String> sessionParameters, CallbackFunction<SessionResult> onSuccess, CallbackFunction<RestClientFailureResult> onFailure) {
        // Cancels the prior start before issuing a new one, so callers wait only on the newest
        // session request.
        if (pendingHandle != null) {
            logger.log(Level.FINER, "Attempting to cancel previous startSession REST call");
            pendingHandle.cancel();
        }

        logger.log(Level.INFO, "Starting CAPD Session");
        // The map's entries become a nested object, e.g. {"mode":"x"} is sent as {"cvId":...,
        // "sessionNumber":..., "sessionParameters":{"mode":"x"}}.
        final JSONObject jsonsessionParameters = new JSONObject(sessionParameters);
        final JSONObject payload = new JSONObject();
        // Each put has its own guard, so an error on one key is printed and the other keys are
        // still added before the request goes out.
        try {
            payload.put("cvId", cvId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            payload.put("sessionNumber", sessionNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            payload.put("sessionParameters", jsonsessionParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // REST-level failures go straight to onFailure; this callback only handles responses the
        // REST layer reports as successful.
        pendingHandle = restClient.post("rest/incnlp/sessions", payload, new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult result) {
                final String json = result.getRawResponse();
                try {
                    // A body that is not a JSON object throws here and becomes a failure result
                    // carrying the raw body, response code and exception, so onSuccess only ever
                    // receives parsed replies.
                    final JSONObject jsonObject = new JSONObject(json);
                    logger.log(Level.INFO, "Started CAPD Session");
                    onSuccess.call(new SessionResult(new SessionInfo(jsonObject), result.getResponseCode(), json));
                } catch (JSONException e) {
                    logger.log(Level.SEVERE, String.format("An error occurred while trying to start CAPD Session. Error: %s\n%s", e.getMessage(), ThrowableUtils.getStackTraceAsString(e)));
                    onFailure.call(new RestClientFailureResult(String.format("An error occurred while trying to start CAPD Session. Error: %s\n%s", e.getMessage(), ThrowableUtils.getStackTraceAsString(e)), result.getRawResponse(), result.getResponseCode(), e));
                }
            }
        }, onFailure);
        // The caller gets the same handle that is stored, so either side can cancel this start.
        return pendingHandle;
    }

    /**
     * onSuccess is called with null once the server has answered the DELETE, onFailure if it
     * failed.
     */
    CancellableHandle endSession(String sessionId, CallbackFunction<Void> onSuccess, CallbackFunction<RestClientFailureResult> onFailure) {
        logger.log(Level.INFO, "Ending CAPD session");
        CallbackFunction<RestClientSuccessfulResult> onEndSuccess = new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult result) {
                logger.log(Level.INFO, "Ended CAPD Session");
                onSuccess.call(null);
            }
        };
        // The path is the collection path plus the id, e.g. sessionId "abc" gives
        // "rest/incnlp/sessions/abc".
        return restClient.delete(String.format("%s/%s", "rest/incnlp/sessions", sessionId), onEndSuccess, onFailure);
    }
}
