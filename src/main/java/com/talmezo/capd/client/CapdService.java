package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

import java.util.List;
import java.util.Map;

/**
 * Asynchronous client for a CAPD reasoning session. Results and errors arrive only through the
 * callbacks, never as return values. Use the same session ID for every call within one session.
 */
interface CapdService {
    /**
     * Initializes the IncNlp backend to accept a new Reasoning Session.
     *
     * @param capdSessionId Unique identifier for the CAPD session on the backend.
     * @param context Map of Capd reasoning context.
     * @param sessionStarted Callback function to be called upon success.
     * @param failedStartingSession Callback function to be called on failure.
     */
    void startSession(String capdSessionId, Map<String, String> context, CallbackFunction<String> sessionStarted, CallbackFunction<InternalCapdErrorDetails> failedStartingSession);

    /**
     * Ends the backend session. onEndSession is called on success, and onFailure is called with
     * the error details otherwise.
     */
    void endSession(String sessionId, CallbackFunction<Void> onEndSession, CallbackFunction<InternalCapdErrorDetails> onFailure);

    /**
     * Submits sections to IncNlp for inference.
     *
     * The following optimizations are applied when submitting:
     *
     * 1. The number of times that sections are submitted per second is limited.
     *    Sections are only submitted to the server if they changed enough
     *    since the previous submission.
     * 2. If a previous submission request is still pending,
     *    it is cancelled when a new submission is sent.
     *
     *
     * @param sessionId Unique identifier for the CAPD session on the backend.
     * @param sections The current, full state of the form.
     * @param submitted Callback function to call upon success.
     * @param onFailureToSubmitSections Callback function to call upon failure.
     */
    void submitSections(String sessionId, List<CapdSection> sections, CallbackFunction<Void> submitted, CallbackFunction<InternalCapdErrorDetails> onFailureToSubmitSections);

    /**
     * Requests a fetch for Incnlp reasoning results.
     *
     * Fetch requests are debounced. If a previous fetch request is still pending,
     * it is cancelled when a new one is sent.
     *
     * @param capdSessionId Unique identifier for the CAPD session on the backend.
     * @param onSuccess Callback function called on success
     * @param onError Callback function called upon failure
     */
    void fetchAlerts(String capdSessionId, CallbackFunction<List<CapdAlert>> onSuccess, CallbackFunction<InternalCapdErrorDetails> onError);
}
