package com.jalmevan.xcalibur.inducer;

/**
 * Java handle to a native instance that carries an attribute value.
 */
public abstract class InstAttrib extends Inst {

    protected InstAttrib(long proxy) {
        super(proxy);
    }
}
