package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

public class RuleGrammarJsgfFactory extends RefObject {

    protected RuleGrammarJsgfFactory(long objHandle) {
        super(objHandle);
    }
}
