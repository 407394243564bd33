package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native pool of Gaussians.
 */
public class GaussPool extends RefObject {

    protected GaussPool(long proxy) {
        super(proxy);
    }

    /**
     * Adds gaussN Gaussians; returns the index of the first one.
     */
    public native int add(int gaussN);

    public native float getNorm(int index);

    public native void setNorm(int index, float norm);

    public native VectorFloat getMean(int index);

    public native void setMean(int index, VectorFloat mean);

    public native VectorFloat getIvar(int index);

    public native void setIvar(int index, VectorFloat ivar);
}
