package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

public class JsonParser extends RefObject {

    protected JsonParser(long objHandle) {
        super(objHandle);
    }
}
