package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native recorder that plays stored audio in place of the microphone.
 */
public class ISimulatedRecorder extends RefObject {
    protected ISimulatedRecorder(long nativeHandle) { super(nativeHandle); }
}
