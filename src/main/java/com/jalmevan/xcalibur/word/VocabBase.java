/*
 * Plain vocabulary; its public constructor creates the native object with an initial auto-add
 * setting.
 */
package com.jalmevan.xcalibur.word;

/**
 * The plain native vocabulary.
 */
public class VocabBase extends Vocab {

    protected VocabBase(long objHandle) {
        super(objHandle);
    }

    public VocabBase(boolean autoAdd) {
        super(VocabBase_(autoAdd));
    }

    private static native long VocabBase_(boolean autoAdd);
}
