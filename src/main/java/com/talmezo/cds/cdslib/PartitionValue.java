/*
 * Base handle for native partition values, exposing an object id and a readable, writable external
 * id; AuthorProfile extends it.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native partition value of a CDS query.
 */
public class PartitionValue extends RefObject {
    protected PartitionValue(long nativeHandle) { super(nativeHandle); }

    public native ObjectId getObjectId();

    public native String getExternalId();

    public native void setExternalId(String externalId);
}
