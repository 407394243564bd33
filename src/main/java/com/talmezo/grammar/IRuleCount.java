/*
 * A rule node that holds a native count and one wrapped child rule.
 */
package com.talmezo.grammar;

public class IRuleCount extends IRule {

    protected IRuleCount(long objHandle) {
        super(objHandle);
    }

    public native int getCount();

    public native IRule getRule();
}
