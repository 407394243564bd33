package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over the tree of n-grams of an LmNgram.
 */
public class LmNgramIterator extends RefObject {

    protected LmNgramIterator(long proxy) {
        super(proxy);
    }

    /**
     * Positions the iterator at the root of the tree, for a walk down to the given order.
     */
    public native void initRootFirstTree(int order);

    public native boolean hasElements();

    /**
     * Steps to the next n-gram of the tree walk.
     */
    public native void treeNext();

    public native int getOrder();

    /**
     * The word indices of the current n-gram.
     */
    public native int[] getWordXTuple();

    public native String toString();
}
