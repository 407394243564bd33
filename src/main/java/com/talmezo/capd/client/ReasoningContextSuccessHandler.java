/*
 * Handles a successful restart of the session with new reasoning context. It stores the new
 * session id on the client, records the context as current (a null context becomes an empty map),
 * and tells each non-null listener the context was set.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

import java.util.Collections;
import java.util.Map;

class ReasoningContextSuccessHandler implements CallbackFunction<String> {
    final ReasoningContextCallback callback;

    ReasoningContextSuccessHandler(ReasoningContextCallback callback) {
        this.callback = callback;
    }

    public void call(String sessionId) {
        // The new id is stored before listeners run, so they already see the replacement session.
        this.callback.capdClient.currentSessionId = sessionId;
        Map<String, String> _reasoningContext = this.callback.reasoningContext;
        if (_reasoningContext == null) {
            _reasoningContext = Collections.emptyMap();
        }
        this.callback.capdClient.setCurrentReasoningContext(_reasoningContext);
        for (CapdClientListener listener : this.callback.capdClient.listeners) {
            if (listener != null) {
                listener.reasoningContextWasSet(this.callback.capdClient, _reasoningContext);
            }
        }
    }
}
