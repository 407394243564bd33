package com.talmezo.capd.client;

import java.util.List;
import java.util.Map;

/**
 * Receives the events of a {@link CapdClient}: session start, end and failure, posted alerts and
 * the outcome of a reasoning context change.
 */
public interface CapdClientListener {
    void sessionStarted(CapdClient client);

    void sessionEnded(CapdClient client);

    void sessionFailed(CapdClient client, String description, Exception ex);

    void alertsPosted(CapdClient client, List<CapdAlert> alerts);

    void reasoningContextWasSet(CapdClient client, Map<String, String> reasoningContext);

    void reasoningContextSetFailed(CapdClient client, Map<String, String> reasoningContext, String description, Exception ex);
}
