package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class StringTokenizer extends RefObject {

    protected StringTokenizer(long objHandle) {
        super(objHandle);
    }
}
