package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native result of one recognition; holds its alternatives.
 */
public class AsyncResult extends RefObject {
    protected AsyncResult(long nativeHandle) { super(nativeHandle); }

    /** The alternatives, best first. */
    public native AsyncResultAlternative[] getResultAlternatives();
}
