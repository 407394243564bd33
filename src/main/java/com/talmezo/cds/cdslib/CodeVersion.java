package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native code version of a client, server or serialized object.
 */
public class CodeVersion extends RefObject {
    protected CodeVersion(long nativeHandle) { super(nativeHandle); }

    /** The code version of this client library. */
    public static native CodeVersion getCodeVersion();

    @Override
    public native String toString();
}
