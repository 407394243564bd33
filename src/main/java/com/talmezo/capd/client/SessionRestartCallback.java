/*
 * Once the expired session has been restarted, stores the new session id and resubmits the same
 * sections with the attempt count raised by one.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

class SessionRestartCallback implements CallbackFunction<String> {
    final SubmitSectionsErrorHandler handler;

    SessionRestartCallback(SubmitSectionsErrorHandler handler) {
        this.handler = handler;
    }

    public void call(String sessionId) {
        this.handler.capdClient.currentSessionId = sessionId;
        this.handler.capdClient.doSubmitSections(this.handler.attempt + 1, this.handler.sections);
    }
}
