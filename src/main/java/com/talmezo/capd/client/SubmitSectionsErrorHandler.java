/*
 * Error callback for one attempt at submitting sections or fetching alerts. Response codes 426 and
 * 424 restart the backend session with the client's conversation id and current reasoning context.
 * The restart then resubmits through SessionRestartCallback. Any other code is only logged.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

import java.util.List;
import java.util.logging.Level;

class SubmitSectionsErrorHandler implements CallbackFunction<InternalCapdErrorDetails> {
    final CapdClient capdClient;
    final int attempt;
    final List sections;

    SubmitSectionsErrorHandler(CapdClient capdClient, int attempt, List sections) {
        this.capdClient = capdClient;
        this.attempt = attempt;
        this.sections = sections;
    }

    public void call(InternalCapdErrorDetails errorDetails) {
        int responseCode = errorDetails.getResponseCode();
        CapdClient.logger.log(Level.FINER, String.format("submitSections call error response code: %d", responseCode));
        // Attempts start at 0, and doSubmitSections rejects attempt 3 or higher. Repeated 424 or
        // 426 errors therefore lead to at most three submissions (attempts 0, 1 and 2).
        if (responseCode == 426 || responseCode == 424) {
            CapdClient.logger.log(Level.INFO, String.format("Resetting backend session because it expired. This will take time. Response code: %d", responseCode));
            SessionRestartCallback startCallback = new SessionRestartCallback(this);
            this.capdClient.internalCapdService.startSession(this.capdClient.conversationId.toString(), this.capdClient.currentReasoningContext, startCallback, this.capdClient.createBlankErrorCallbackFunction("submitSections (restart session)"));
            return;
        }
        this.capdClient.logErrorDetails(errorDetails, "submitSections (restart session)");
    }
}
