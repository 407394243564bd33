package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Hands out the native character sets.
 */
public final class CharSetProvider extends RefObject {

    private CharSetProvider(long ref) {
        super(ref);
    }

    public static native CharSet getUtf8CharSet();
}
