package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class VectorFloat extends RefObject {

    protected VectorFloat(long objHandle) {
        super(objHandle);
    }
}
