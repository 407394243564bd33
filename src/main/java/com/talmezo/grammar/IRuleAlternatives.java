/*
 * A rule node whose child rules are read and replaced as one array.
 */
package com.talmezo.grammar;

public class IRuleAlternatives extends IRule {

    protected IRuleAlternatives(long objHandle) {
        super(objHandle);
    }

    public native IRule[] getRules();

    public native void setRules(IRule[] rules);
}
