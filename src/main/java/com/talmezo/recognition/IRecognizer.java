package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.Properties;

/**
 * Native speech recognizer; results are read through its contexts.
 */
public class IRecognizer extends RefObject {

    protected IRecognizer(long objHandle) {
        super(objHandle);
    }

    public native IRecognizerContext[] getContexts();

    /**
     * The native descriptor of this recognizer: its properties and the modules it needs.
     */
    public native Properties getObjectDescriptor();

    public native void setSpeedVsAccuracy(float speedVsAccuracy);

    public native void setCompleteTimeout(int completeTimeoutMs);
}
