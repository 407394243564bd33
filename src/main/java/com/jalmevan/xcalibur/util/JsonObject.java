/*
 * Extends the native JSON value handle with a lookup of a boolean member by name.
 */
package com.jalmevan.xcalibur.util;

/**
 * A native JSON object.
 */
public class JsonObject extends JsonValue {

    protected JsonObject(long objHandle) {
        super(objHandle);
    }

    public native boolean getBooleanValue(String name, boolean defaultValue);
}
