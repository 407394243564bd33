package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.DllObject;

/**
 * Native vector, the row and column type of the matching matrix class.
 */
public class VectorDouble extends DllObject {

    public VectorDouble() {
        super(VectorDouble_());
    }

    protected VectorDouble(long handle) {
        super(handle);
    }

    private static native long VectorDouble_();
}
