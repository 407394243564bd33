package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native word list that maps words to indices.
 */
public class Vocab extends RefObject {

    protected Vocab(long objHandle) {
        super(objHandle);
    }

    /**
     * The index of the word; an index for which isNull is true if it is missing.
     */
    public native int getIndex(String word);

    /**
     * Like getIndex, but adds a missing word when auto-add is on.
     */
    public native int agetIndex(String word);

    public native boolean isNull(int index);

    public native String getWord(int index);

    public native VocabIterator find(String word);

    /**
     * Adds the word if it is missing and returns its index.
     */
    public native int put(String word);

    public native boolean isAutoAdd();

    public native void setAutoAdd(boolean autoAdd);
}
