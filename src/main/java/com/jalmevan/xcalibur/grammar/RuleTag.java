package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleTag;

/**
 * Java handle to a native rule that attaches a tag to the rule it wraps.
 */
public class RuleTag extends IRuleTag {

    protected RuleTag(long proxy) {
        super(proxy);
    }

    public RuleTag(IRule rule, String tag) {
        super(RuleTag_(rule, tag));
    }

    private static native long RuleTag_(IRule rule, String tag);
}
