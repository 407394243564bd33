/*
 * Static-only access to the native JSON parser: text goes in and a JsonValue handle comes out.
 */
package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native JSON parser.
 */
public final class JsonParser extends RefObject {

    private JsonParser(long objHandle) {
        super(objHandle);
    }

    public static native JsonValue parse(String text);
}
