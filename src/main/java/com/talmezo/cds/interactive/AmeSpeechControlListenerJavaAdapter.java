package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native-backed listener that forwards the native events of an IAmeSpeechControl into a JavaEventBridge. Registered once, on the first listener.
 */
public class AmeSpeechControlListenerJavaAdapter extends RefObject {
    protected AmeSpeechControlListenerJavaAdapter(long address) {
        super(address);
    }

    public AmeSpeechControlListenerJavaAdapter(JavaEventBridge eventBridge) {
        super(AmeSpeechControlListenerJavaAdapter_(eventBridge));
    }

    public static native long AmeSpeechControlListenerJavaAdapter_(JavaEventBridge eventBridge);
}
