package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.DllObject;

/**
 * Native random number generator used to initialise matrices.
 */
public class Random extends DllObject {

    public Random() {
        super(Random_());
    }

    protected Random(long handle) {
        super(handle);
    }

    private static native long Random_();
}
