package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class RecognizerFactory extends RefObject {

    protected RecognizerFactory(long objHandle) {
        super(objHandle);
    }
}
