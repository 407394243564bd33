package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class StreamTools extends RefObject {

    protected StreamTools(long objHandle) {
        super(objHandle);
    }
}
