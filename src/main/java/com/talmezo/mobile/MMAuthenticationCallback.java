package com.talmezo.mobile;

/**
 * Outcome of MMMobile.checkUserCredentials: accepted, accepted with a grace-period warning,
 * password expired, or refused.
 */
public interface MMAuthenticationCallback {
    void success();

    void warning(String message);

    void expired(String message);

    void failure(String message);
}
