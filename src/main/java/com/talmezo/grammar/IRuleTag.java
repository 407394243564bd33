/*
 * A rule node that pairs a tag string with the one child rule it marks.
 */
package com.talmezo.grammar;

public class IRuleTag extends IRule {

    protected IRuleTag(long objHandle) {
        super(objHandle);
    }

    public native String getTag();

    public native IRule getRule();
}
