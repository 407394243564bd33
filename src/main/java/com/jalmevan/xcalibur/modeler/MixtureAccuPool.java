package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native pool of mixture accumulators.
 */
public class MixtureAccuPool extends RefObject {

    protected MixtureAccuPool(long proxy) {
        super(proxy);
    }
}
