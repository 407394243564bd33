package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class CharSet extends RefObject {

    protected CharSet(long objHandle) {
        super(objHandle);
    }
}
