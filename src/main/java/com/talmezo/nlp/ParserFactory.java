package com.talmezo.nlp;

import com.jalmevan.xcalibur.itf.RefObject;

public class ParserFactory extends RefObject {

    protected ParserFactory(long objHandle) {
        super(objHandle);
    }
}
