package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.VectorFloat;

/**
 * Java handle to a native pool of mixture weights kept in the linear domain.
 */
public class MixturePoolLinear extends MixturePool {

    protected MixturePoolLinear(long proxy) {
        super(proxy);
    }

    /**
     * Adds the weights of a mixture of gaussN Gaussians; returns the offset of the first one.
     */
    public native int add(int gaussN);

    /**
     * Fills the given vector with the weights of the model at index and returns it.
     */
    public native VectorFloat getWeights(VectorFloat weights, int index);

    public native void setWeights(VectorFloat weights, int offset);
}
