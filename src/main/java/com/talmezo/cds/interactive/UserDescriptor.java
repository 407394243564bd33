package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native descriptor of a user known to the user manager.
 */
public class UserDescriptor extends RefObject {
    protected UserDescriptor(long nativeHandle) { super(nativeHandle); }
}
