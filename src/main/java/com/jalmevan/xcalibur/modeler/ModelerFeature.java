package com.jalmevan.xcalibur.modeler;

/**
 * Java handle to a native modeler that scores feature frames.
 */
public abstract class ModelerFeature extends Modeler {

    protected ModelerFeature(long proxy) {
        super(proxy);
    }
}
