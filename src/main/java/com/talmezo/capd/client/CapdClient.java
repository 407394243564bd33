package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.ExecutorServices;
import com.talmezo.utils.StringUtils;
import com.talmezo.utils.ThrowableUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p/>
 * This class provides an interface to initiate, update, and destroy a CAPD
 * session, as well as submit CAPD requests.
 * <p/>
 * A typical client application will do the following steps: - Create an
 * instance of {@code CapdClient}. - (optional) Add any {@link com.talmezo.capd.client.CapdClientListener}s to
 * the new {@link com.talmezo.capd.client.CapdClient}. - Start a session with {@code CapdClient#startSession}.
 * - Submit one or more CAPD requests. - Once the work is complete, or a fresh start is needed, use
 * {@code CapdClient#endSession} to dispose the internal session state.
 * <p/>
 * Behind the scenes the {@code CapdClient} uses a CAPD Service to start,
 * end, and update the session as well as send CAPD requests.
 * <p/>
 * The CAPD Client is not thread-safe; all mutator methods are expected to be
 * executed on a single thread.
 */
public class CapdClient implements Closeable {
    /**
     * Shared with the package-private handler classes, which log through this logger.
     */
    static final Logger logger = Logger.getLogger("CapdClient");

    CapdService internalCapdService;
    List<CapdClientListener> listeners = new ArrayList<>();

    String currentSessionId;
    UUID conversationId;
    /**
     * Starts as an empty map rather than null. An expired-session restart passes it to
     * startSession, so the restarted backend session keeps the last context that was set.
     */
    Map<String, String> currentReasoningContext = Collections.emptyMap();
    /**
     * Re-arms itself. Each non-null batch of alerts triggers another fetch, and a null batch ends
     * the polling chain.
     */
    private CallbackFunction<List<CapdAlert>> alertSuccessCallback;

    /**
     * <p>Create a new instance of CapdClient.</p>
     * <p>Once the new client is ready, {@code CapdClient#addListener} can be used to add any
     * custom listeners. Then a session should be started using {@code CapdClient#startSession},
     * followed with one or more calls to {@code CapdClient#submitText} or {@code CapdClient#submitSections}.
     * As alerts are available, {@link com.talmezo.capd.client.CapdClientListener#alertsPosted} will be called so the client app
     * can render the alerts. Then invoke {@code CapdClient#endSession} to dispose any resources,
     * including destroying the internal session state.</p>
     *
     * @param capdServiceUrl base URL of the CAPD service.
     * @param username       the CAPD username
     */
    public CapdClient(String capdServiceUrl, CapdUsername username, String secret) {
        this(capdServiceUrl, username, secret, ExecutorServices.getIOExecutorService());
    }

    /**
     * <p>Create a new instance of CapdClient.</p>
     * <p>Once the new client is ready, {@code CapdClient#addListener} can be used to add any
     * custom listeners. Then a session should be started using {@code CapdClient#startSession},
     * followed with one or more calls to {@code CapdClient#submitText} or {@code CapdClient#submitSections}.
     * As alerts are available, {@link com.talmezo.capd.client.CapdClientListener#alertsPosted} will be called so the client app
     * can render the alerts. Then invoke {@code CapdClient#endSession} to dispose any resources,
     * including destroying the internal session state.</p>
     *
     * @param capdServiceUrl base URL of the CAPD service.
     * @param username       the CAPD username
     * @param executor       custom executor service to use for async requests to the backend CAPD service.
     *                       {@code ExecutorServices#getIOExecutorService()} is the default executor service
     *                       used when calling the CapdClient(String,CapdUsername,String) constructor.
     */
    public CapdClient(String capdServiceUrl, CapdUsername username, String secret, ExecutorService executor) {
        this(new CapdServiceRestImpl(capdServiceUrl, username, secret, 10, executor));
    }

    /**
     * <p>Create a new instance of CapdClient.</p>
     * <p>Once the new client is ready, {@code CapdClient#addListener} can be used to add any
     * custom listeners. Then a session should be started using {@code CapdClient#startSession},
     * followed with one or more calls to {@code CapdClient#submitText} or {@code CapdClient#submitSections}.
     * As alerts are available, {@link com.talmezo.capd.client.CapdClientListener#alertsPosted} will be called so the client app
     * can render the alerts. Then invoke {@code CapdClient#endSession} to dispose any resources,
     * including destroying the internal session state.</p>
     *
     * @param internalCapdService the internal CapdService instance which handles wire-level requests
     *                            to and from the CAPD service. See com.talmezo.capd.client.CapdServiceRestImpl
     *                            as an example implementation.
     */
    protected CapdClient(CapdService internalCapdService) {
        this.internalCapdService = internalCapdService;
        // The callback reads alertSuccessCallback at call time, so the same instance is reused for
        // every fetch in the chain.
        this.alertSuccessCallback = new CallbackFunction<List<CapdAlert>>() {
            public void call(List<CapdAlert> alerts) {
                if (alerts == null) {
                    logger.info("CAPD alerts are now fully updated. No longer updating in the background.");
                } else {
                    for (CapdClientListener listener : getListeners()) {
                        if (listener != null) {
                            listener.alertsPosted(CapdClient.this, alerts);
                        }
                    }
                    // Uses the session id as of this call, so after a restart polling follows the
                    // new session. A fetch error is only logged, which ends the polling chain.
                    internalCapdService.fetchAlerts(getCurrentSessionId(), CapdClient.this.alertSuccessCallback, createBlankErrorCallbackFunction("getMostRecentAlerts"));
                }
            }
        };
    }

    /**
     * The returned callback only logs. No listener is notified of the failure.
     */
    final CallbackFunction<InternalCapdErrorDetails> createBlankErrorCallbackFunction(final String methodName) {
        return new CallbackFunction<InternalCapdErrorDetails>() {
            public void call(InternalCapdErrorDetails errorDetails) {
                logErrorDetails(errorDetails, methodName);
            }
        };
    }

    /**
     * Order matters. Listeners first get an empty alert list so they clear what they show, then
     * sessionEnded. After that they are removed, so they must be added again before the next
     * session. The session id is cleared last, which lets startSession run again.
     */
    private void doEndSession() {
        conversationId = null;

        for (CapdClientListener listener : getListeners()) {
            listener.alertsPosted(CapdClient.this, Collections.emptyList());
            listener.sessionEnded(CapdClient.this);
        }
        clearListeners();

        currentSessionId = null;
        logger.info("CAPD Client session ended");
    }

    /**
     * attempt starts at 0 and stops at 3, so sections are submitted at most 3 times (attempts 0,
     * 1, 2). A missing session is reported before the attempt count is checked.
     */
    final void doSubmitSections(final int attempt, final List<CapdSection> sections) {
        if (StringUtils.isNullOrEmpty(currentSessionId)) {
            logger.severe("unable to submit CAPD sections because session has not been initiated.");
            return;
        }
        if (attempt >= 3) {
            logger.severe("unable to submit CAPD sections because this method was called 3 or more times");
            return;
        }
        // The same handler covers both the submit and the follow-up fetch. An expired-session code
        // from either one restarts the session and resubmits.
        CallbackFunction<InternalCapdErrorDetails> errorHandler = new SubmitSectionsErrorHandler(this, attempt, sections);
        CallbackFunction<Void> submissionCallback = new CallbackFunction<Void>() {
            public void call(Void v) {
                // Reads currentSessionId when the submit completes, not when it was issued.
                internalCapdService.fetchAlerts(currentSessionId, alertSuccessCallback, errorHandler);
            }
        };
        internalCapdService.submitSections(currentSessionId, sections, submissionCallback, errorHandler);
    }

    /**
     * errorDetails must not be null. The exception is optional and is logged only when present.
     */
    final void logErrorDetails(InternalCapdErrorDetails errorDetails, String methodName) {
        logger.log(Level.SEVERE, String.format("An error occurred while running CapdClient#%s. Error Code: %d Details: %s", methodName, errorDetails.getResponseCode(), errorDetails.getDescription()));
        Exception ex = errorDetails.getException();
        if (ex != null) {
            logger.log(Level.SEVERE, String.format("CapdClient#%s also threw an error: %s\n%s", methodName, ex.getMessage(), ThrowableUtils.getStackTraceAsString(ex)));
        }
    }

    /**
     * Stores the given map as is. ReasoningContextSuccessHandler replaces null with an empty map
     * before calling this.
     */
    final void setCurrentReasoningContext(Map<String, String> reasoningContext) {
        this.currentReasoningContext = reasoningContext;
    }

    /**
     * <p>This method adds the given listener to the internal list of listeners so it will receive callbacks
     * as CAPD requests and responses go back and forth.</p> <p>Note: CAPD client applications can have
     * multiple listeners.</p>
     *
     * @param listener to be added to the client application instance.
     */
    public void addListener(CapdClientListener listener) {
        // Duplicates are kept, so a listener added twice receives every event twice.
        listeners.add(listener);
    }

    /**
     * Remove all of the listeners from the CAPD client.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Clear any reasoning context previously given.
     */
    public void clearReasoningContext() {
        // This goes through a full backend end-and-restart, the same as any other reasoning
        // context. Without a session, listeners get reasoningContextSetFailed instead.
        submitReasoningContext(Collections.<String, String>emptyMap());
    }

    /**
     * Destroy the session. Once this is called, you can no longer submit sections until a new session is started.
     */
    public void close() {
        // Asynchronous. Local state is cleared only when the backend end call returns, whether it
        // succeeds or fails.
        endSession();
    }

    /**
     * Destroy the session. Once this is called, you can no longer submit sections until a new session is started.
     */
    public void endSession() {
        // Local session state is torn down on both success and failure, so a backend failure never
        // leaves the client stuck in a session.
        CallbackFunction<Void> successCallback = new CallbackFunction<Void>() {
            public void call(Void v) {
                doEndSession();
            }
        };
        CallbackFunction<InternalCapdErrorDetails> failureCallback = new CallbackFunction<InternalCapdErrorDetails>() {
            public void call(InternalCapdErrorDetails errorDetails) {
                logger.warning(String.format("CapdClient#endSession backend call failed but will end session anyway: %s\n%s\n%s", errorDetails.getDescription(), errorDetails.getException() != null ? errorDetails.getException().getMessage() : "", errorDetails.getException() != null ? ThrowableUtils.getStackTraceAsString(errorDetails.getException()) : ""));
                doEndSession();
            }
        };
        this.internalCapdService.endSession(currentSessionId, successCallback, failureCallback);
    }

    /**
     * @return the currently configured reasoning context. By default it will be empty.
     */
    public Map<String, String> getCurrentReasoningContext() {
        return currentReasoningContext;
    }

    String getCurrentSessionId() {
        return currentSessionId;
    }

    /**
     * @return the listeners currently registered to the client session.
     */
    protected List<CapdClientListener> getListeners() {
        // Logs a warning on every call while no listeners are registered. This also runs once per
        // alert batch.
        if (this.listeners.isEmpty()) {
            logger.log(Level.WARNING, "App may not work as expected bc there are no CapdClientListeners listening to CapdClient events.");
        }
        return listeners;
    }

    /**
     * Remove the listener from the CAPD client, so it won't get updates anymore.
     *
     * @param listener to remove (if it was previously added)
     * @see CapdClient#addListener
     */
    public void removeListener(CapdClientListener listener) {
        // List.remove(Object) drops only the first occurrence, so a listener added twice stays
        // registered once.
        listeners.remove(listener);
    }

    /**
     * Initiate a CAPD session which may lead to a series of calls to {@link #submitText} and/or
     * {@link #submitSections}. If there is an active session, this method call is ignored.
     */
    public void startSession() {
        // currentSessionId is set only when the start callback runs. This guard therefore sees
        // only a session that has finished starting.
        if (currentSessionId != null) {
            logger.log(Level.WARNING, "Existing session is active, so doing nothing.");
            return;
        }
        // A fresh conversation id for each session. Every later restart (reasoning context,
        // expired session) reuses it.
        conversationId = UUID.randomUUID();

        CallbackFunction<String> sessionIdCallback = new CallbackFunction<String>() {
            public void call(String sessionId) {
                currentSessionId = sessionId;
                for (CapdClientListener listener : listeners) {
                    if (listener != null) {
                        listener.sessionStarted(CapdClient.this);
                    }
                }
            }
        };
        CallbackFunction<InternalCapdErrorDetails> sessionFailureCallback = new CallbackFunction<InternalCapdErrorDetails>() {
            public void call(InternalCapdErrorDetails errorDetails) {
                for (CapdClientListener listener : listeners) {
                    if (listener != null) {
                        listener.sessionFailed(CapdClient.this, errorDetails.getDescription(), errorDetails.getException());
                    }
                }
            }
        };
        // A new session always starts with an empty context, even if currentReasoningContext holds
        // an older one.
        this.internalCapdService.startSession(conversationId.toString(), Collections.<String, String>emptyMap(), sessionIdCallback, sessionFailureCallback);
    }

    /**
     * Submit reasoning context for this CAPD session. The backend session is ended and started again
     * with the given context key/value pairs.
     *
     * @param reasoningContext key-value pairs
     */
    public void submitReasoningContext(Map<String, String> reasoningContext) {
        // No backend call is made here. Listeners are told directly that the context could not be
        // set.
        if (currentSessionId == null) {
            for (CapdClientListener listener : listeners) {
                listener.reasoningContextSetFailed(this, reasoningContext, "CAPD session never started. Please start the CAPD session", null);
            }
            return;
        }
        ReasoningContextCallback successCallback = new ReasoningContextCallback(this, reasoningContext);
        // The context is applied by ending the backend session and starting a new one under the
        // same conversation id. A failure to end the session is only logged, and listeners are not
        // told.
        internalCapdService.endSession(currentSessionId, successCallback, createBlankErrorCallbackFunction("submitReasoningContext"));
    }

    /**
     * <p>Submit {@link CapdSection} to the service.</p>
     * <p>If the backend session has expired, it is restarted and the sections are submitted again,
     * for at most 3 attempts in total.</p>
     *
     * @param sections to submit to CAPD service.
     */
    public void submitSections(List<CapdSection> sections) {
        // The first attempt. Retries after an expired session count up from here.
        doSubmitSections(0, sections);
    }

    /**
     * Submit one section of text. Use {@link #submitSections} if you have multiple sources like form fields and the
     * rest of the narrative that need to be sent separately to CAPD for alerts to be sourced properly.
     *
     * @param narrativeText to submit to the CAPD service.
     */
    public void submitText(String narrativeText) {
        // Wrapped as a single section with an empty name.
        submitSections(Collections.singletonList(new CapdSection("", narrativeText)));
    }
}
