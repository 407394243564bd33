package com.talmezo.grammar;

public class IRuleSequence extends IRule {

    protected IRuleSequence(long objHandle) {
        super(objHandle);
    }
}
