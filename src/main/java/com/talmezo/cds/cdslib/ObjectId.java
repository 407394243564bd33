package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native CDS object id.
 */
public class ObjectId extends RefObject {
    protected ObjectId(long nativeHandle) { super(nativeHandle); }

    /** The id's text form. */
    @Override
    public native String toString();
}
