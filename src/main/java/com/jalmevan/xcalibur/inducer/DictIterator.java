package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over the entries of a dictionary: each entry is a word with one
 * pronunciation and its cost.
 */
public class DictIterator extends RefObject {

    protected DictIterator(long proxy) {
        super(proxy);
    }

    /**
     * True at the end of the dictionary.
     */
    public native boolean isNull();

    public native boolean hasElements();

    public native void next();

    /**
     * The index of the entry in the dictionary.
     */
    public native int getIndex();

    public native String getWord();

    /**
     * The pronunciation as instance descriptions separated by blanks.
     */
    public native String getPron();

    /**
     * The pronunciation as instance indices.
     */
    public native int[] getArray();

    public native float getCost();
}
