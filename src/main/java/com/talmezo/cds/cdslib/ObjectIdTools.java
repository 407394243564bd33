package com.talmezo.cds.cdslib;

/**
 * Conversions between CDS object ids and their text form.
 */
public class ObjectIdTools {
    public static native ObjectId construct(String oid);

    public static native String toString(ObjectId oid);
}
