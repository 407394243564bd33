package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native sample configuration of a capture.
 */
public class ICaptureSampleConfig extends RefObject {
    protected ICaptureSampleConfig(long nativeHandle) { super(nativeHandle); }

    public native int getSampleRate();
}
