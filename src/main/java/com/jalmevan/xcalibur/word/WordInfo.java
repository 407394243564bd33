package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.itf.RefObject;

public class WordInfo extends RefObject {

    protected WordInfo(long objHandle) {
        super(objHandle);
    }
}
