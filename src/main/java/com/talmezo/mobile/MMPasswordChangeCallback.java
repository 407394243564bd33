/*
 * Paired outcome callback: failed carries an error text, success carries nothing.
 */
package com.talmezo.mobile;

/**
 * Outcome of MMAuthor.resetPassword.
 */
public interface MMPasswordChangeCallback {
    void failed(String error);

    void success();
}
