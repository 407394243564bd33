/*
 * A rule node that refers to another rule and reports its simple name.
 */
package com.talmezo.grammar;

public class IRuleName extends IRule {

    protected IRuleName(long objHandle) {
        super(objHandle);
    }

    public native String getSimpleRuleName();
}
