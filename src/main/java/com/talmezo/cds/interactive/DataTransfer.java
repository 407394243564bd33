package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native transfer of recognizer data.
 */
public class DataTransfer extends RefObject {
    protected DataTransfer(long nativeHandle) { super(nativeHandle); }
}
