package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

public class JsonObject extends RefObject {

    protected JsonObject(long objHandle) {
        super(objHandle);
    }
}
