package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.itf.RefObject;

public class Vocab extends RefObject {

    protected Vocab(long objHandle) {
        super(objHandle);
    }
}
