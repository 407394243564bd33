package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native-backed listener that forwards the native events of an IAudioEventSource into a JavaEventBridge. Registered once, on the first listener.
 */
public class AudioListenerJavaAdapter extends RefObject {
    protected AudioListenerJavaAdapter(long address) {
        super(address);
    }

    public AudioListenerJavaAdapter(JavaEventBridge eventBridge) {
        super(AudioListenerJavaAdapter_(eventBridge));
    }

    public static native long AudioListenerJavaAdapter_(JavaEventBridge eventBridge);
}
