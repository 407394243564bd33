package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over the unigrams of an LmNgram.
 */
public class LmUnigramIterator extends RefObject {

    protected LmUnigramIterator(long proxy) {
        super(proxy);
    }

    /**
     * Starts at the unigram with the given word index.
     */
    public LmUnigramIterator(LmNgram lm, int index) {
        super(LmUnigramIterator_(lm, index));
    }

    private static native long LmUnigramIterator_(LmNgram lm, int index);

    public native boolean hasElements();

    public native void next();

    public native int getIndex();

    public native String getWord();

    /**
     * An iterator over the n-grams that start with this unigram.
     */
    public native LmNgramIterator getNgrams();
}
