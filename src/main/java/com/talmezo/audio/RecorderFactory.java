package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class RecorderFactory extends RefObject {

    protected RecorderFactory(long objHandle) {
        super(objHandle);
    }
}
