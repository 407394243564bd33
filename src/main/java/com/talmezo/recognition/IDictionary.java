package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IDictionary extends RefObject {

    protected IDictionary(long objHandle) {
        super(objHandle);
    }
}
