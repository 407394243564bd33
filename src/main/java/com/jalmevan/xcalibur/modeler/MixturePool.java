package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native pool of mixture weights.
 */
public class MixturePool extends RefObject {

    protected MixturePool(long proxy) {
        super(proxy);
    }
}
