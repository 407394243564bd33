package com.jalmevan.xcalibur.word;

public class VocabBase extends Vocab {

    protected VocabBase(long objHandle) {
        super(objHandle);
    }
}
