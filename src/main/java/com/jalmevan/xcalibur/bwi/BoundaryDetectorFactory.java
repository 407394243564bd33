package com.jalmevan.xcalibur.bwi;

/**
 * Trains boundary detectors in the native engine.
 */
public class BoundaryDetectorFactory {

    /**
     * Trains a detector of the named label on the documents.
     */
    public static native IBoundaryDetector construct(String labelName, IDocument[] docs, int smoothing,
                                                     int wordEmbeddingWindow, float[] thresholds);
}
