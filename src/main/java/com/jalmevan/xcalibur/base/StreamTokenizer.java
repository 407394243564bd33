package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class StreamTokenizer extends RefObject {

    protected StreamTokenizer(long objHandle) {
        super(objHandle);
    }
}
