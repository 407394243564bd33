/*
 * Runs when the start request succeeds: it readies the CapdServiceRestImpl reached through
 * outer.outer for the new session by replacing its tracker and change detector, storing the
 * session id and context and loading analytics metadata, then hands the server's session id to the
 * caller.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

class SessionCreatedCallback implements CallbackFunction<SessionResult> {

    final SessionStartCallback outer;
    SessionCreatedCallback(final SessionStartCallback outer) {
        this.outer = outer;
    }
    @Override
    public void call(SessionResult r) {

        // reset the alert tracker for the new session.
        outer.outer.alertTracker = new CapdAlertTracker();
        outer.outer.sessionId = outer.sessionId;

        // extract or otherwise initialize correct analytics data from the response.
        // populate what is needed.
        outer.outer.analyticsClient.setAuthorOid(outer.sessionId);
        // The id sent to onSessionId and to the caller comes from the response, not from the
        // requested id stored above.
        String sessionId = r.getSessionInfo().getSessionId();
        outer.outer.analyticsClient.onSessionId(sessionId);

        // reset the change detector state
        outer.outer.sectionChangeDetector = new CapdSectionChangeDetector();

        outer.outer.sessionContext = outer.context;

        // Each value is cast to String, so the context must hold strings for these keys; a missing
        // key gives null, which the sink later leaves out.
        String title = (String) outer.context.get("mmCapdApplicationName");
        String code = (String) outer.context.get("mmCapdApplicationVersion");
        String location = (String) outer.context.get("mmCapdPatientId");
        String username = (String) outer.context.get("mmCapdPatientEncounterId");
        outer.outer.analyticsClient.setTitle(title);
        outer.outer.analyticsClient.setCode(code);
        outer.outer.analyticsClient.setLocation(location);
        outer.outer.analyticsClient.setUsername(username);
        outer.onSuccess.call(sessionId);
    }
}
