package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native field of a recognizer session.
 */
public class AbstractField extends RefObject {
    protected AbstractField(long nativeHandle) { super(nativeHandle); }
}
