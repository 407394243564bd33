package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native vocabulary of grammar tokens, indexed from 0.
 */
public class CFGTokenVocab extends RefObject {

    protected CFGTokenVocab(long proxy) {
        super(proxy);
    }

    public native int getSize();

    public native String getWord(int index);
}
