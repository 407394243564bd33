package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native configuration of one decodeNext call.
 */
public class DecodeNextConfiguration extends RefObject {
    protected DecodeNextConfiguration(long nativeHandle) { super(nativeHandle); }
}
