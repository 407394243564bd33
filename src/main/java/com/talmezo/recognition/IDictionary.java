/*
 * Native word list of a recognizer context. Words are added, checked and costed as IWord handles
 * and looked up by written-form prefix.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IDictionary extends RefObject {

    protected IDictionary(long objHandle) {
        super(objHandle);
    }

    public native void addWord(IWord word);

    /**
     * Removal is keyed by written and spoken form, not by an IWord handle.
     */
    public native void removeWord(String writtenForm, String spokenForm);

    public native void setCost(IWord word, float cost);

    public native boolean checkWord(IWord word);

    public native IWord[] getWordVariants(String writtenFormPrefix);

    public native IWord[] getAddedWords();
}
