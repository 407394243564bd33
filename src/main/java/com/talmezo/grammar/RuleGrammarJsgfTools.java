/*
 * Static native conversions between JSGF text and IRule trees, in both directions, with a handle
 * constructor passed to RefObject.
 */
package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

public final class RuleGrammarJsgfTools extends RefObject {

    protected RuleGrammarJsgfTools(long objHandle) {
        super(objHandle);
    }

    public static native IRule ruleForJsgf(String jsgf);

    public static native String toJsgfString(IRule rule);
}
