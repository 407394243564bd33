package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class IWriter extends RefObject {

    protected IWriter(long objHandle) {
        super(objHandle);
    }
}
