package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class Tokenizer extends RefObject {

    protected Tokenizer(long objHandle) {
        super(objHandle);
    }
}
