package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native partition value of a CDS query.
 */
public class PartitionValue extends RefObject {
    protected PartitionValue(long nativeHandle) { super(nativeHandle); }
}
