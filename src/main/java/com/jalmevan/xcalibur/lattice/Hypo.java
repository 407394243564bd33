package com.jalmevan.xcalibur.lattice;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native hypothesis: a sequence of items (words with their frames).
 */
public class Hypo extends RefObject {

    protected Hypo(long proxy) {
        super(proxy);
    }

    public native HypoIterator begin();

    /**
     * True when the hypothesis reaches the end of the utterance.
     */
    public native boolean isComplete();
}
