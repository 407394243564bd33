/*
 * Two outcomes: success, or failure with a message for the user.
 */
package com.talmezo.mobile;

/**
 * Outcome of MMMobile.checkCredentials.
 */
public interface MMAuthenticationB2BCallback {
    void success();

    void failure(String message);
}
