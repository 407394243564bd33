/*
 * Sends session PUTs and GETs to rest/incnlp/sessions/{sessionId}/{id} and keeps one handle for
 * each kind, so a new PUT cancels the previous PUT and a new GET the previous GET, independently
 * of each other.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.rest.CancellableHandle;
import com.talmezo.utils.rest.RestClient;
import com.talmezo.utils.rest.RestClientFailureResult;
import com.talmezo.utils.rest.RestClientSuccessfulResult;

import java.util.Map;

import org.json.JSONObject;

final class SessionRestClient {
    private final RestClient restClient;
    private CancellableHandle getHandle;
    private CancellableHandle putHandle;

    SessionRestClient(RestClient restClient) {
        this.restClient = restClient;
    }
    /**
     * The PUT's success result is discarded; onOK always receives null.
     */
    void putSession(String sessionId, final int expectedResponseId, Map<String,Object> input, final CallbackFunction<Void> onOK, CallbackFunction<RestClientFailureResult> onError) {
        if (this.putHandle != null) {
            this.putHandle.cancel();
        }
        JSONObject json = new JSONObject(input);
        CallbackFunction<RestClientSuccessfulResult> restOnOK = new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult restClientSuccessfulResult) {
                onOK.call(null);
            }
        };
        this.putHandle = this.restClient.put(String.format("%s/%s/%d", "rest/incnlp/sessions", sessionId, expectedResponseId), json, restOnOK, onError);
    }
    void getSession(String sessionId, int expectedResponseId, CallbackFunction<RestClientSuccessfulResult> onOK, CallbackFunction<RestClientFailureResult> onError) {
        if (this.getHandle != null) {
            this.getHandle.cancel();
        }

        // slim=true is added as a query parameter, and the raw result goes to onOK unparsed.
        this.getHandle = restClient.get(String.format("%s/%s/%d?slim=true", "rest/incnlp/sessions", sessionId, expectedResponseId), onOK, onError);
    }
}
