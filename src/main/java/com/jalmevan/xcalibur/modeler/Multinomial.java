package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native multinomial distribution of an event set.
 */
public class Multinomial extends RefObject {

    protected Multinomial(long proxy) {
        super(proxy);
    }
}
