package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over the topologies of a TopoMap.
 */
public class TopoIterator extends RefObject {

    protected TopoIterator(long proxy) {
        super(proxy);
    }

    public native boolean isNull();
}
