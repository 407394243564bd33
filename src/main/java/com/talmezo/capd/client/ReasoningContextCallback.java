/*
 * Runs after the backend session ends during submitReasoningContext and starts a replacement
 * session that carries the new context. It reuses the client's conversationId and hands the
 * outcome to the success and failure handlers.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

import java.util.Map;

class ReasoningContextCallback implements CallbackFunction<Void> {
    final CapdClient capdClient;
    final Map reasoningContext;

    ReasoningContextCallback(CapdClient capdClient, Map reasoningContext) {
        this.capdClient = capdClient;
        this.reasoningContext = reasoningContext;
    }

    public void call(Void v) {
        ReasoningContextSuccessHandler successHandler = new ReasoningContextSuccessHandler(this);
        ReasoningContextFailureHandler failureHandler = new ReasoningContextFailureHandler(this);
        // Needs conversationId from startSession; this path does not clear it.
        this.capdClient.internalCapdService.startSession(this.capdClient.conversationId.toString(), this.reasoningContext, successHandler, failureHandler);
    }
}
