package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class IRecorder extends RefObject {

    protected IRecorder(long objHandle) {
        super(objHandle);
    }
}
