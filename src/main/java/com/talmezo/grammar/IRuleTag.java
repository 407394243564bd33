package com.talmezo.grammar;

public class IRuleTag extends IRule {

    protected IRuleTag(long objHandle) {
        super(objHandle);
    }
}
