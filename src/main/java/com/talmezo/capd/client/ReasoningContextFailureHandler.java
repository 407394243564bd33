/*
 * Handles a failed restart of the session with new reasoning context. It logs the error under
 * "submitReasoningContext" and reports the context, description and exception to each listener.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

class ReasoningContextFailureHandler implements CallbackFunction<InternalCapdErrorDetails> {
    final ReasoningContextCallback callback;

    ReasoningContextFailureHandler(ReasoningContextCallback callback) {
        this.callback = callback;
    }

    public void call(InternalCapdErrorDetails errorDetails) {
        this.callback.capdClient.logErrorDetails(errorDetails, "submitReasoningContext");
        // getListeners logs a warning when the list is empty.
        for (CapdClientListener listener : this.callback.capdClient.getListeners()) {
            listener.reasoningContextSetFailed(this.callback.capdClient, this.callback.reasoningContext, errorDetails.getDescription(), errorDetails.getException());
        }
    }
}
