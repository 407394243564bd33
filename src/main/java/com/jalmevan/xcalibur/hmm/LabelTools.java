package com.jalmevan.xcalibur.hmm;

/**
 * Tools on labels, run by the native engine.
 */
public class LabelTools {

    /**
     * Replaces by unreliableInst the instances of the label whose duration lies more than
     * maxZScore standard deviations above the mean of their duration model.
     */
    public static native void markLongInstances(LabelIterator labels, String unreliableInst,
                                                DurModelMap durModelMap, float maxZScore);
}
