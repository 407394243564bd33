package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native CDS author profile.
 */
public class AuthorProfile extends RefObject {
    protected AuthorProfile(long nativeHandle) { super(nativeHandle); }
}
