/*
 * A rule node that holds one child rule, read through native getRule.
 */
package com.talmezo.grammar;

public class IRuleParse extends IRule {

    protected IRuleParse(long objHandle) {
        super(objHandle);
    }

    public native IRule getRule();
}
