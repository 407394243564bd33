package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.itf.RefObject;

public class PronBuilder extends RefObject {

    protected PronBuilder(long objHandle) {
        super(objHandle);
    }
}
