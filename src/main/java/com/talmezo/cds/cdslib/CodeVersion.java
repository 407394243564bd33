package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native code version of a client, server or serialized object.
 */
public class CodeVersion extends RefObject {
    protected CodeVersion(long nativeHandle) { super(nativeHandle); }
}
