package com.talmezo.mobile;

/**
 * Where the recognizer runs.
 */
public enum MMRecognizerConnectionType {
    mmRecognizerRemote, mmRecognizerLocal
}
