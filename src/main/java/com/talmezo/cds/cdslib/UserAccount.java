/*
 * Handle onto a native user account whose preferences are read and replaced as CdsProperty arrays
 * and whose password expiry is set in days.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native CDS user account: preferences and password state.
 */
public class UserAccount extends RefObject {
    protected UserAccount(long nativeHandle) { super(nativeHandle); }

    public native ObjectId getObjectId();

    public native CdsProperty[] getPreferences();

    public native void setPreferences(CdsProperty[] preferences);

    public native void setPasswordExpiration(int expireInDays);
}
