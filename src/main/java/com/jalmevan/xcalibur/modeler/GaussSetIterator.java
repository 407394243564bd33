package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over the sets of a GaussSetMap.
 */
public class GaussSetIterator extends RefObject {

    protected GaussSetIterator(long proxy) {
        super(proxy);
    }

    public native int getGaussN();

    public native int getOffset();
}
