package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IWord extends RefObject {

    protected IWord(long objHandle) {
        super(objHandle);
    }
}
