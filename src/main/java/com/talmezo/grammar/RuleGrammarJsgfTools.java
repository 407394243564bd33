package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

public class RuleGrammarJsgfTools extends RefObject {

    protected RuleGrammarJsgfTools(long objHandle) {
        super(objHandle);
    }
}
