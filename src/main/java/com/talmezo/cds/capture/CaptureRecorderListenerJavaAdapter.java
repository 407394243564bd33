package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native-backed listener that forwards the native events of an ICaptureRecorder into a JavaEventBridge. Registered once, on the first listener.
 */
public class CaptureRecorderListenerJavaAdapter extends RefObject {
    protected CaptureRecorderListenerJavaAdapter(long address) {
        super(address);
    }

    public CaptureRecorderListenerJavaAdapter(JavaEventBridge eventBridge) {
        super(CaptureRecorderListenerJavaAdapter_(eventBridge));
    }

    public static native long CaptureRecorderListenerJavaAdapter_(JavaEventBridge eventBridge);
}
