package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native CDS property: a typed value stored on a CDS object.
 */
public class CdsProperty extends RefObject {
    protected CdsProperty(long nativeHandle) { super(nativeHandle); }
}
