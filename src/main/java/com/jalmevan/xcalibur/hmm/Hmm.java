package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native HMM of an HmmSet.
 */
public class Hmm extends RefObject {

    protected Hmm(long proxy) {
        super(proxy);
    }
}
