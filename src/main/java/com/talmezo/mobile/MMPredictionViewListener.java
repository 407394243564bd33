package com.talmezo.mobile;

/**
 * Told by MMPredictionView which prediction the user picked.
 */
public interface MMPredictionViewListener {
    void predictionSelected(String prediction);
}
