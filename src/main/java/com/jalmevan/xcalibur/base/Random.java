package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class Random extends RefObject {

    protected Random(long objHandle) {
        super(objHandle);
    }
}
