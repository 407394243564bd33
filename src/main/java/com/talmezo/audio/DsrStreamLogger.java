package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class DsrStreamLogger extends RefObject {

    protected DsrStreamLogger(long objHandle) {
        super(objHandle);
    }
}
