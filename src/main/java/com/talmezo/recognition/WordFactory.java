package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class WordFactory extends RefObject {

    protected WordFactory(long objHandle) {
        super(objHandle);
    }
}
