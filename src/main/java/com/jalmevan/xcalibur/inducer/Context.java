package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native instance context.
 */
public class Context extends RefObject {

    protected Context(long proxy) {
        super(proxy);
    }

    /**
     * The offset that stands for no context position.
     */
    public static native short getNull();
}
