package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.DllObject;

/**
 * Native vector, the row and column type of the matching matrix class.
 */
public class VectorFloat extends DllObject {

    public VectorFloat() {
        super(VectorFloat_());
    }

    protected VectorFloat(long handle) {
        super(handle);
    }

    private static native long VectorFloat_();
}
