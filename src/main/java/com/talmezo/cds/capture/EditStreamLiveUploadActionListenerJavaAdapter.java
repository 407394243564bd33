package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native-backed listener that forwards the native events of an IAction into a JavaEventBridge. Registered once, on the first listener.
 */
public class EditStreamLiveUploadActionListenerJavaAdapter extends RefObject {
    protected EditStreamLiveUploadActionListenerJavaAdapter(long address) {
        super(address);
    }

    public EditStreamLiveUploadActionListenerJavaAdapter(JavaEventBridge eventBridge) {
        super(EditStreamLiveUploadActionListenerJavaAdapter_(eventBridge));
    }

    public static native long EditStreamLiveUploadActionListenerJavaAdapter_(JavaEventBridge eventBridge);
}
