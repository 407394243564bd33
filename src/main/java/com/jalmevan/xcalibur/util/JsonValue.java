package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A native JSON value.
 */
public class JsonValue extends RefObject {

    protected JsonValue(long objHandle) {
        super(objHandle);
    }

    /**
     * This value as a JSON object, or null if it is none.
     */
    public native JsonValue objectValue();
}
