package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRuleName;

/**
 * Java handle to a native reference to a rule, such as {@code <NULL>}.
 */
public class RuleName extends IRuleName {

    protected RuleName(long proxy) {
        super(proxy);
    }

    public RuleName(String ruleName) {
        super(RuleName_(ruleName));
    }

    private static native long RuleName_(String ruleName);
}
