package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IRecognizer extends RefObject {

    protected IRecognizer(long objHandle) {
        super(objHandle);
    }
}
