package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.base.IndexIterator;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Cursor over the words of a Vocab, as returned by Vocab.find; isNull when the word is missing.
 */
public class VocabIterator extends RefObject implements IndexIterator {

    protected VocabIterator(long objHandle) {
        super(objHandle);
    }

    public final native int getIndex();

    public final native boolean next();

    public final native int getSize();

    public final native boolean hasElements();

    public final native boolean isNull();
}
