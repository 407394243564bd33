package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native CDS user account: preferences and password state.
 */
public class UserAccount extends RefObject {
    protected UserAccount(long nativeHandle) { super(nativeHandle); }
}
