package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native speech recognizer; results are read through its contexts.
 */
public class IRecognizer extends RefObject {

    protected IRecognizer(long objHandle) {
        super(objHandle);
    }

    public native IRecognizerContext[] getContexts();
}
