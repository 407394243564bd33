package com.jalmevan.xcalibur.inducer;

/**
 * Java handle to a native context segment cut from a label.
 */
public class ContextSegment extends Context {

    protected ContextSegment(long proxy) {
        super(proxy);
    }
}
