package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native log entry of one decodeNext call.
 */
public class DecodeNextCallLog extends RefObject {
    protected DecodeNextCallLog(long nativeHandle) { super(nativeHandle); }
}
