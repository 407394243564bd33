package com.talmezo.fluencyflex.openId;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the one OpenID (AppAuth) authorization state of the app, stored as JSON in shared
 * preferences so that it outlives the process.
 */
public class AuthStateManager {

    private static final Logger logger = LoggerFactory.getLogger(AuthStateManager.class.getSimpleName());

    private static final String STORE_NAME = "AuthState";
    private static final String KEY_STATE = "state";

    private static AuthStateManager instance;

    private final SharedPreferences prefs;
    private AuthState current;

    private AuthStateManager(Context context) {
        prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthStateManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored state, or a new empty one when none is stored or it cannot be read.
     */
    public synchronized AuthState getCurrent() {
        if (current == null) {
            current = new AuthState();
            String json = prefs.getString(KEY_STATE, null);
            if (json != null) {
                try {
                    current = AuthState.jsonDeserialize(json);
                } catch (JSONException e) {
                    logger.warn("Stored auth state could not be read; starting a new one", e);
                }
            }
        }
        return current;
    }

    public synchronized AuthState replace(AuthState state) {
        prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).apply();
        current = state;
        return state;
    }
}
