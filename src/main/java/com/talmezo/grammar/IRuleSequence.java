/*
 * A rule node whose ordered child rules are read and replaced as one array.
 */
package com.talmezo.grammar;

public class IRuleSequence extends IRule {

    protected IRuleSequence(long objHandle) {
        super(objHandle);
    }

    public native IRule[] getRules();

    public native void setRules(IRule[] rules);
}
