package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native action derived from a user's text correction.
 */
public class CorrectionAction extends RefObject {
    protected CorrectionAction(long nativeHandle) { super(nativeHandle); }
}
