package com.talmezo.cds.cloud;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native configuration of a hybrid (local and cloud) recognizer.
 */
public class HybridRecognizerConfiguration extends RefObject {
    protected HybridRecognizerConfiguration(long nativeHandle) { super(nativeHandle); }
}
