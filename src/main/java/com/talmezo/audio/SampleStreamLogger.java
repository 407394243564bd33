package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class SampleStreamLogger extends RefObject {

    protected SampleStreamLogger(long objHandle) {
        super(objHandle);
    }
}
