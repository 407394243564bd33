package com.jalmevan.xcalibur.bwi;

/**
 * Trains field detectors in the native engine.
 */
public class FieldDetectorFactory {

    /**
     * Trains a detector of the named field, between the given begin and end labels, on the
     * documents.
     */
    public static native IFieldDetector construct(String fieldName, String beginLabel, String endLabel,
                                                  IDocument[] docs, int smoothing, int wordEmbeddingWindow);
}
