package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native property of an edit stream.
 */
public class EditStreamProperty extends RefObject {
    protected EditStreamProperty(long nativeHandle) { super(nativeHandle); }
}
