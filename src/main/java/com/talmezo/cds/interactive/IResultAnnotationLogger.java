package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native logger of result annotations.
 */
public class IResultAnnotationLogger extends RefObject {
    protected IResultAnnotationLogger(long nativeHandle) { super(nativeHandle); }
}
