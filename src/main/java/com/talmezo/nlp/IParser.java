package com.talmezo.nlp;

import com.jalmevan.xcalibur.itf.RefObject;

public class IParser extends RefObject {

    protected IParser(long objHandle) {
        super(objHandle);
    }
}
