package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A segment (utterance) record of the native corpus database. Values are read by key, with a default for missing keys.
 */
public class DbSegment extends RefObject {

    protected DbSegment(long objHandle) {
        super(objHandle);
    }

    public native String getKey();

    public native boolean isDefined(String key);

    public native int getInt(String key, int defaultValue);

    public native float getFloat(String key, float defaultValue);

    public native String getString(String key, String defaultValue);
}
