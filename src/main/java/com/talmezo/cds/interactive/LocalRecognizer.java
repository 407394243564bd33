package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native recognizer that runs on this device.
 */
public class LocalRecognizer extends RefObject {
    protected LocalRecognizer(long nativeHandle) { super(nativeHandle); }
}
