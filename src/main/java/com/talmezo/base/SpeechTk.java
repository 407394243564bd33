package com.talmezo.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Information on the native speech toolkit.
 */
public final class SpeechTk extends RefObject {

    protected SpeechTk(long objHandle) {
        super(objHandle);
    }

    public static native String getBuildNumberString();
}
