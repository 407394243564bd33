package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native client of the CDS author set service.
 */
public class AuthorSet extends RefObject {
    protected AuthorSet(long nativeHandle) { super(nativeHandle); }
}
