package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native client of the CDS user manager service.
 */
public class UserManagerService extends RefObject {
    protected UserManagerService(long nativeHandle) { super(nativeHandle); }
}
