package com.talmezo.cds.interactive;

/**
 * Runs the XCalibur engine's initialization inside the native client library.
 */
public class XCaliburInitCaller {
    public static native void CallXCaliburInit();
}
