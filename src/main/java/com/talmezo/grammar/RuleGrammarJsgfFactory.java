package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

public final class RuleGrammarJsgfFactory extends RefObject {

    protected RuleGrammarJsgfFactory(long objHandle) {
        super(objHandle);
    }

    /**
     * Loads the named JSGF grammar into the set; with recursive set, its imports as well.
     */
    public static native IRuleGrammar loadJsgf(String grammarName, boolean recursive, IGrammarSet grammarSet);
}
