/*
 * A rule node for a literal token, whose text is read in native code.
 */
package com.talmezo.grammar;

public class IRuleToken extends IRule {

    protected IRuleToken(long objHandle) {
        super(objHandle);
    }

    public native String getText();
}
