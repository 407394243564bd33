package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

public class DbSegment extends RefObject {

    protected DbSegment(long objHandle) {
        super(objHandle);
    }
}
