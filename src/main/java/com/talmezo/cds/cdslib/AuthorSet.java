package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.interactive.IUserSettings;

/**
 * Native client of the CDS author set service.
 */
public class AuthorSet extends RefObject {
    protected AuthorSet(long nativeHandle) { super(nativeHandle); }

    public AuthorSet(IServerConnection connection) { super(AuthorSet_(connection)); }

    public static native long AuthorSet_(IServerConnection connection);

    public native String getServiceVersion();

    public native AuthorProfile getAuthorProfile(ObjectId authorOid);

    public native AuthorProfile getAuthorProfileForExternalId(ObjectId location, String externalId);

    public native void saveAuthorProfile(ObjectId location, AuthorProfile profile);

    /** The author's settings merged with those of the author's location and groups. */
    public native CdsProperty[] getMergedAuthorSettings(ObjectId authorOid);

    public native String listContentJson(ObjectId authorOid, int start, String filter);

    /** The author's recognizer settings. */
    public native IUserSettings getAuthorSettings(ObjectId authorOid);

    public native void saveAuthorSettings(ObjectId authorOid, IUserSettings settings);
}
