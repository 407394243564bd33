package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRuleToken;

/**
 * Java handle to a native rule that matches one token.
 */
public class RuleToken extends IRuleToken {

    protected RuleToken(long proxy) {
        super(proxy);
    }

    public RuleToken(String text) {
        super(RuleToken_(text));
    }

    private static native long RuleToken_(String text);
}
