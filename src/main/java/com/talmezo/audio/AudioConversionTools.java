package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class AudioConversionTools extends RefObject {

    protected AudioConversionTools(long objHandle) {
        super(objHandle);
    }
}
