package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native-backed listener that forwards the native events of an ICaptureJob into a JavaEventBridge. Registered once, on the first listener.
 */
public class JobListenerJavaAdapter extends RefObject {
    protected JobListenerJavaAdapter(long address) {
        super(address);
    }

    public JobListenerJavaAdapter(JavaEventBridge eventBridge) {
        super(JobListenerJavaAdapter_(eventBridge));
    }

    public static native long JobListenerJavaAdapter_(JavaEventBridge eventBridge);
}
