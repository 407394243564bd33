package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

public class IRuleGrammar extends RefObject {

    protected IRuleGrammar(long objHandle) {
        super(objHandle);
    }
}
