package com.jalmevan.xcalibur.lattice;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over the items of a hypothesis.
 */
public class HypoIterator extends RefObject {

    protected HypoIterator(long proxy) {
        super(proxy);
    }

    public native boolean isNull();

    public native void next();

    /**
     * The last frame of the current item.
     */
    public native int getTo();
}
