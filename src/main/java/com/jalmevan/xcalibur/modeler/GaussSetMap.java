package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native map of Gaussian sets: each set is a run of Gaussians in a GaussPool.
 */
public class GaussSetMap extends RefObject {

    protected GaussSetMap(long proxy) {
        super(proxy);
    }

    public native GaussPool getGaussPool();

    public native MixGaussIterator find(int index);

    /**
     * Registers the set of gaussN Gaussians from offset under the given name; returns its index.
     */
    public native int put(String name, int gaussN, int offset);
}
