/*
 * Carries the parsed SessionInfo from a successful session start to the success callback.
 */
package com.talmezo.capd.client;

class SessionResult {
    private SessionInfo sessionInfo;

    SessionResult(SessionInfo sessionInfo, int responseCode, String rawResponse) {
        this.sessionInfo = sessionInfo;
    }

    SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
