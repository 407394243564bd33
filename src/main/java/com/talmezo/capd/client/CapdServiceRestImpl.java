/*
 * Implements CapdService over REST. startSession goes through a 1 second throttler into
 * SessionStartCallback; submitSections goes through another 1 second throttler and a
 * CapdSectionChangeDetector before a PUT; fetchAlerts goes through a 500 ms debouncer before a
 * GET. submitSections and fetchAlerts share two counters: submissionId numbers each PUT and is
 * sent with each GET, and lastResponseId holds the newest response whose alerts were applied, so a
 * response is reconciled only when its requestId lies between them. Accepted alerts pass through
 * CapdAlertTracker.reconcile, and its analytics payloads are posted through the analytics sink.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.rest.RestClient;
import com.talmezo.utils.rest.RestClientFailureResult;
import com.talmezo.utils.rest.RestClientSuccessfulResult;
import com.talmezo.utils.specialevents.Debouncer;
import com.talmezo.utils.specialevents.WindowThrottler;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class CapdServiceRestImpl implements CapdService{

    private static final Logger logger = Logger.getLogger("InternalCapdServiceRestImpl");


    /**
     * A RestAnalyticsSink built on the same RestClient; submitSections and SessionCreatedCallback
     * fill the metadata it sends with each analytics post.
     */
    final CapdServiceCallbacks analyticsClient;
    final CapdSessionClient sessionStarter;

    private final SessionRestClient sessionUpdater;
    /**
     * Replaced by endSession and by SessionCreatedCallback, so a new session starts with no
     * tracked alerts.
     */
    CapdAlertTracker alertTracker;
    /**
     * Last sorted list from reconcile; handed to onSuccess even when a response is skipped as
     * stale, and null until the first accepted response and again after endSession.
     */
    private List<CapdAlert> currentAlerts;
    private final WindowThrottler sessionStartThrottle;
    private final WindowThrottler sectionThrottle;
    private final Debouncer debouncer;

    /**
     * Incremented by SessionStartCallback before each start request and sent with it; reset to 0
     * by endSession.
     */
    int requestSequence;
    /**
     * Counts submissions that passed the change detector; its value is the id in each PUT and GET
     * path and the upper bound for accepted response ids.
     */
    private int submissionId;
    /**
     * requestId of the last applied response, the lower bound for accepted ids; starts at 0.
     */
    private int lastResponseId;
    private final CapdUsername username;

    /**
     * Replaced by endSession and SessionCreatedCallback; a fresh detector has no previous
     * sections, so the next submission always passes it.
     */
    CapdSectionChangeDetector sectionChangeDetector;

    /**
     * Set by SessionCreatedCallback to the id passed to startSession; submitSections and
     * fetchAlerts use their own sessionId argument instead.
     */
    String sessionId;

    /**
     * Context from the last successful start, read by submitSections to fill Patient and
     * TargetApplication in each body.
     */
    Map<String, String> sessionContext;

    CapdServiceRestImpl(String baseUrl, CapdUsername username, String apiKey, int maxConnections, ExecutorService executor) {
        this.username = username;
        // One RestClient is shared by the analytics sink, the session client and the session
        // update client.
        RestClient restClient = new RestClient(baseUrl, username.toString(), apiKey, maxConnections, executor);
        this.analyticsClient = new RestAnalyticsSink(restClient, username);
        this.sessionStarter = new CapdSessionClient(restClient);
        this.sessionUpdater = new SessionRestClient(restClient);
        this.alertTracker = new CapdAlertTracker();
        this.currentAlerts = null;

        this.sessionStartThrottle = new WindowThrottler(1L, TimeUnit.SECONDS);
        this.sectionThrottle = new WindowThrottler(1L, TimeUnit.SECONDS);
        this.debouncer = new Debouncer(500L, TimeUnit.MILLISECONDS);
        this.sectionChangeDetector = new CapdSectionChangeDetector();
    }

    /**
     * Adapts a CAPD error callback to the RestClient failure type by copying description, raw
     * response, response code and exception into InternalCapdErrorDetails. For a null callback the
     * adapter only logs a warning, so the failure is dropped instead of raising a
     * NullPointerException.
     */
    static CallbackFunction<RestClientFailureResult> wrapFailureCallback(final CallbackFunction<InternalCapdErrorDetails> onFailure) {
        if (onFailure == null) {
            return new CallbackFunction<RestClientFailureResult>() {
                @Override
                public void call(RestClientFailureResult restClientFailureResult) {
                    logger.warning("error callback is null, so may not be able to read errors");
                }
            };
        }

        return new CallbackFunction<RestClientFailureResult>() {
            @Override
            public void call(RestClientFailureResult err) {
                onFailure.call(new InternalCapdErrorDetails(err.getDescription(), err.getRawResponse(), err.getResponseCode(), err.getException()));
            }
        };
    }

    @Override
    public void endSession(String sessionId, CallbackFunction<Void> onEndSession, CallbackFunction<InternalCapdErrorDetails> onFailure) {
        // TODO should this call to end session be moved to after we get a success from the server rather than immediately?
        this.debouncer.clear();
        // The debouncer and both throttlers are cleared and the detector replaced before the end
        // request is sent; the tracker and counters are reset right after it, without waiting for
        // the server's answer.
        this.sessionStartThrottle.clear();
        this.sectionThrottle.clear();
        this.sectionChangeDetector = new CapdSectionChangeDetector();
        this.sessionStarter.endSession(sessionId, onEndSession, wrapFailureCallback(onFailure));
        this.alertTracker = new CapdAlertTracker();
        this.currentAlerts = null;
        // With lastResponseId and submissionId both 0, a fetch response with requestId 1 or more
        // is not reconciled until a new submission raises submissionId.
        this.lastResponseId = 0;
        this.submissionId = 0;
        this.requestSequence = 0;
    }

    @Override
    public void startSession(String sessionId, Map<String, String> context, CallbackFunction<String> sessionStarted, CallbackFunction<InternalCapdErrorDetails> failedStartingSession) {
        // The start is wrapped in a SessionStartCallback and passed to the 1 second throttler, so
        // WindowThrottler decides how many calls in a burst reach the server.
        this.sessionStartThrottle.call(new SessionStartCallback(this, sessionId, context, sessionStarted, failedStartingSession));    }

    @Override
    public void submitSections(final String sessionId, final List<CapdSection> sections, final CallbackFunction<Void> submitted, final CallbackFunction<InternalCapdErrorDetails> onFailureToSubmitSections) {
        // clear everything from the debouncer.
        this.debouncer.clear();

        // Any pending debounced fetch is cleared first; the change check runs inside the throttled
        // callback, so it compares with the last sections that passed the detector.
        this.sectionThrottle.call(new CallbackFunction<Void>() {
            @Override
            public void call(Void v) {
                // A rejected submission calls neither callback, so the caller gets no notice that
                // it was skipped.
                if (!sectionChangeDetector.shouldSubmit(sections)) {
                    logger.fine("Not submitting state because sections didn't change enough from previous sections.");
                    return;
                }

                // we are good to submit.
                CapdServiceRestImpl.this.submissionId += 1;

                // On a successful PUT the section texts are joined with a newline after each,
                // skipping null sections, and stored in the sink with submissionId before the
                // caller's callback runs; they become Narrative and ClientRequestId in later
                // analytics posts. Example: texts A and B give A\nB\n.
                final CallbackFunction<Void> updatedSession = new CallbackFunction<Void>() {
                    @Override
                    public void call(Void v) {
                        // join the section texts to post to analytics
                        StringBuilder sectionText = new StringBuilder();
                        for (CapdSection section : sections) {
                            if (section == null) {
                                continue;
                            }
                            sectionText.append(section.getText() + "\n");
                        }
                        analyticsClient.setText(sectionText.toString());
                        analyticsClient.onResponseCode(CapdServiceRestImpl.this.submissionId);
                        submitted.call(v);
                    }
                };
                // sessionContext is null before any session has started, which leaves the patient
                // and application fields out of the body.
                Map<String, Object> submissionPayload = CapdNarrativeRequestBuilder.buildRequestBody(sections, CapdServiceRestImpl.this.username,
                        CapdServiceRestImpl.this.sessionContext);
                // SessionRestClient cancels an earlier PUT still in flight before sending this
                // one.
                CapdServiceRestImpl.this.sessionUpdater.putSession(sessionId, CapdServiceRestImpl.this.submissionId, submissionPayload, updatedSession, wrapFailureCallback(onFailureToSubmitSections));
            }
        });
    }

    @Override
    public void fetchAlerts(final String sessionId, final CallbackFunction<List<CapdAlert>> onSuccess, final CallbackFunction<InternalCapdErrorDetails> onError) {
        // The GET is issued from the debouncer, so a burst of fetch calls is collapsed by
        // Debouncer's rules, and SessionRestClient cancels any GET still pending.
        this.debouncer.call(new CallbackFunction<Void>() {
            @Override
            public void call(Void v) {
                CallbackFunction<RestClientSuccessfulResult> gotResults = new CallbackFunction<RestClientSuccessfulResult>() {
                    @Override
                    public void call(RestClientSuccessfulResult results) {
                        Date fetchResultsDate = new Date(); // set the fetch results date once per fetch

                        try {
                            JSONObject responseJson = new JSONObject(results.getRawResponse());
                            // org.json's get throws when requestId is missing, which lands in the
                            // catch below and goes to onError.
                            Object responseId = responseJson.get("requestId");
                            logger.fine(String.format("response ID: %s, previous responseId: %d; session ID: %s", responseId == null ? "null" : responseId.toString(), lastResponseId, sessionId));
                            // A missing, JSON null or "0" requestId is reported to onSuccess as
                            // null, without touching the tracker, currentAlerts or lastResponseId.
                            if (responseId == null || JSONObject.NULL.equals(responseId) || "0".equals(responseId)) {
                                // TODO trigger a CAPD error rather then "success"
                                onSuccess.call(null);
                                return;
                            }

                            // avoid stale responses.
                            if (((Integer) responseId) <= submissionId && (Integer) responseId >= lastResponseId) {
                                // Reached only when requestId is no newer than the last submission
                                // and no older than the last applied response. Example: with
                                // submissionId 5 and lastResponseId 3, ids 3 to 5 are applied,
                                // while 2 or 6 skip to onSuccess with the previous alerts.
                                List<CapdAlert> parsedAlerts = CapdAlert.createAlerts(results.getRawResponse(), sessionId, fetchResultsDate, analyticsClient);
                                // A null parse result goes to onError and returns, so onSuccess is
                                // not called for this response.
                                if (parsedAlerts == null) {
                                    logger.severe("results were somehow unexpectedly null. Please contact Example Health for assistance.");
                                    wrapFailureCallback(onError).call(new RestClientFailureResult("CAPD alerts could not be read from the response", results.getRawResponse(), results.getResponseCode()));
                                    return;
                                }

                                // reconcile the list of alerts with the previous state
                                CapdAlertUpdate update = alertTracker.reconcile(parsedAlerts);
                                // currentAlerts and lastResponseId change only after a successful
                                // reconcile, so a rejected response keeps the previous list and
                                // bounds.
                                currentAlerts = update.getAlerts();
                                lastResponseId = (Integer) responseId;
                                List<Map<String, Object>> alertsToPost = update.getAnalyticsPayloads();


                                // post an update to the backend containing updated satisfied/silent state
                                if (!alertsToPost.isEmpty()) {
                                    CallbackFunction<Void> storedAlertData = new CallbackFunction<Void>() {
                                        @Override
                                        public void call(Void v) {
                                            logger.fine("analytics posted");
                                        }
                                    };
                                    analyticsClient.submitRequest(alertsToPost, storedAlertData, wrapFailureCallback(onError));
                                } else {
                                    logger.fine("Not posting analytics objects to backend because there is noting to post");
                                }
                            }

                            // TODO should there be a check for if the response ID indicates that the listened alerts are out of date?
                            // trigger the callback, presumably to handle alerts by updating the GUI
                            onSuccess.call(currentAlerts);
                        } catch (JSONException e) {
                            // A malformed body ends here: the failure reaches onError and
                            // onSuccess is not called.
                            e.printStackTrace();
                            wrapFailureCallback(onError).call(new RestClientFailureResult("CAPD alerts response could not be read", results.getRawResponse(), results.getResponseCode(), e));
                            // TODO send log to the backend
                        }
                    }
                };

                // The GET path carries the submissionId current when the debounced call runs, not
                // when fetchAlerts was called.
                CapdServiceRestImpl.this.sessionUpdater.getSession(sessionId, submissionId, gotResults, wrapFailureCallback(onError));
            }
        });
    }
}
