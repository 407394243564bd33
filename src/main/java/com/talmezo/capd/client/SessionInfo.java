/*
 * Reads the JSON object a session start returns and keeps the session id for getSessionId. Each
 * key is read in its own try block, so a missing key is printed and the rest are still tried.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.json.JSONObjectUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionInfo {
    private String sessionId;

    SessionInfo(JSONObject jsonObject) {
        try {
            // A value of another type raises ClassCastException, which these catch blocks do not
            // handle, so it propagates to the caller.
            final int associationId = (int) jsonObject.get("associationId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            final String cvId = (String) jsonObject.get("cvId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // If "sessionId" is absent, the field stays null and getSessionId returns null.
            sessionId = (String) jsonObject.get("sessionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            final int sessionNumber = (int) jsonObject.get("sessionNumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            final String narrativeType = (String) jsonObject.get("narrativeType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObjectUtils.toMap((JSONObject) jsonObject.get("sessionParameters"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String getSessionId() {
        return sessionId;
    }
}
