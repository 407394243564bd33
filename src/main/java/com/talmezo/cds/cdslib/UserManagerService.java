package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native client of the CDS user manager service.
 */
public class UserManagerService extends RefObject {
    protected UserManagerService(long nativeHandle) { super(nativeHandle); }

    public UserManagerService(IServerConnection connection) { super(UserManagerService_(connection)); }

    public static native long UserManagerService_(IServerConnection connection);

    /** The id of the default user manager of the server. */
    public native ObjectId retrieveDefaultUserManager();

    public native UserAccount getUserAccountFor(ObjectId cdsHome, String userName);

    public native boolean isPasswordUsed(ObjectId userOid, String password, int reuseLimit);

    public native void resetPassword(ObjectId userOid, String newPassword);

    public native void saveUserAccount(ObjectId cdsHome, UserAccount account);
}
