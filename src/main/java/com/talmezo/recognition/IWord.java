/*
 * Native word handle: written, spoken and internal forms, pronunciations, and a word class and
 * cost that can be set.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IWord extends RefObject {

    protected IWord(long objHandle) {
        super(objHandle);
    }

    public native String getWrittenForm();

    public native String getSpokenForm();

    public native String getInternalForm();

    public native String[] getPronunciations();

    public native String getWordClass();

    public native void setWordClass(String wordClass);

    /**
     * Read and written through native calls; IDictionary.setCost also sets a cost for a word.
     */
    public native float getWordCost();

    public native void setWordCost(float cost);
}
