package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class IReader extends RefObject {

    protected IReader(long objHandle) {
        super(objHandle);
    }
}
