package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to the native lists of the words that a profile adds to and removes from a
 * dictionary.
 */
public class WordActivation extends RefObject {

    protected WordActivation(long proxy) {
        super(proxy);
    }

    public native String[] getAddedWords();

    public native String[] getRemovedWords();

    public native void addWord(String word);

    public native void removeWord(String word);

    public native void unAddWord(String word);

    public native void unRemoveWord(String word);
}
