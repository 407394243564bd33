/*
 * Handle onto a native named property whose integer type code from getType tells whether its value
 * is a string or an object id, matching CdsPropertyTypes.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native CDS property: a typed value stored on a CDS object.
 */
public class CdsProperty extends RefObject {
    /**
     * Value types; getType() returns intValue().
     */
    public enum CdsPropertyTypes {
        STRING(0),
        OBJECT(1);

        /**
         * Code compared with getType's result: STRING is 0, OBJECT is 1.
         */
        private final int value_;
        CdsPropertyTypes(int value) { this.value_ = value; }
        public int intValue() { return value_; }
    }

    protected CdsProperty(long nativeHandle) { super(nativeHandle); }

    public CdsProperty() { super(CdsProperty_()); }

    public static native long CdsProperty_();

    public native String getName();

    public native void setName(String name);

    public native int getType();

    public native String getValue();

    public native void setValue(String value);

    public native ObjectId getObjectValue();
}
