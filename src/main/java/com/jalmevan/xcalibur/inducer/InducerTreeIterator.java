package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over the items of an InducerTree.
 */
public class InducerTreeIterator extends RefObject {

    protected InducerTreeIterator(long proxy) {
        super(proxy);
    }

    public native boolean isNull();

    public native int getIndex();
}
