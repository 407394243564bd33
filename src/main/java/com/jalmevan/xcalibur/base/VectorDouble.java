package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class VectorDouble extends RefObject {

    protected VectorDouble(long objHandle) {
        super(objHandle);
    }
}
