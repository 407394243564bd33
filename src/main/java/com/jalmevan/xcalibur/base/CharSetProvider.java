package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class CharSetProvider extends RefObject {

    protected CharSetProvider(long objHandle) {
        super(objHandle);
    }
}
