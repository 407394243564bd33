package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native Gaussian selector, which limits the Gaussians scored per frame.
 */
public class GaussSelector extends RefObject {

    protected GaussSelector(long proxy) {
        super(proxy);
    }
}
