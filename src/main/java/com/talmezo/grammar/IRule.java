package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Node of a rule grammar: token, tag, count, sequence, alternatives, rule name or parse.
 */
public class IRule extends RefObject {

    protected IRule(long objHandle) {
        super(objHandle);
    }
}
