package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class VectorUInt extends RefObject {

    protected VectorUInt(long objHandle) {
        super(objHandle);
    }
}
