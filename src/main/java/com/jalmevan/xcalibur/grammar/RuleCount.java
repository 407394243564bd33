package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleCount;

/**
 * Java handle to a native rule that repeats the rule it wraps; count is one of the IRuleCount
 * kinds (such as optional).
 */
public class RuleCount extends IRuleCount {

    protected RuleCount(long proxy) {
        super(proxy);
    }

    public RuleCount(IRule rule, int count) {
        super(RuleCount_(rule, count));
    }

    private static native long RuleCount_(IRule rule, int count);
}
