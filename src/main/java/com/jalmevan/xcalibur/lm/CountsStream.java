package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native stream of n-gram counts.
 */
public abstract class CountsStream extends RefObject {

    protected CountsStream(long proxy) {
        super(proxy);
    }
}
