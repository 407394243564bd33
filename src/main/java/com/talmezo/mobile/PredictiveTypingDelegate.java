package com.talmezo.mobile;

/**
 * Told by PredictiveTyping about its server list, login and predictions.
 */
public interface PredictiveTypingDelegate {
    void serverListAvailable();

    void authenticationSuccess();

    void authenticationFailed();

    void newPrediction(String[] predictions);
}
