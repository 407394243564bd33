/*
 * Author profile handle; the public constructor gets a new native object's handle from
 * AuthorProfile_.
 */
package com.talmezo.cds.cdslib;

/**
 * Native CDS author profile.
 */
public class AuthorProfile extends PartitionValue {
    protected AuthorProfile(long nativeHandle) { super(nativeHandle); }

    public AuthorProfile() { super(AuthorProfile_()); }

    public static native long AuthorProfile_();
}
