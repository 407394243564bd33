package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native-backed listener that forwards the native events of an IJobStorageManager into a JavaEventBridge. Registered once, on the first listener.
 */
public class JobStorageManagerListenerJavaAdapter extends RefObject {
    protected JobStorageManagerListenerJavaAdapter(long address) {
        super(address);
    }

    public JobStorageManagerListenerJavaAdapter(JavaEventBridge eventBridge) {
        super(JobStorageManagerListenerJavaAdapter_(eventBridge));
    }

    public static native long JobStorageManagerListenerJavaAdapter_(JavaEventBridge eventBridge);
}
