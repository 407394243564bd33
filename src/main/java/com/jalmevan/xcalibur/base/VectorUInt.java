package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.DllObject;

/**
 * Native vector, the row and column type of the matching matrix class.
 */
public class VectorUInt extends DllObject {

    public VectorUInt() {
        super(VectorUInt_());
    }

    protected VectorUInt(long handle) {
        super(handle);
    }

    private static native long VectorUInt_();
}
