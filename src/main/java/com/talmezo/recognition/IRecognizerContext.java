package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IRecognizerContext extends RefObject {

    protected IRecognizerContext(long objHandle) {
        super(objHandle);
    }
}
