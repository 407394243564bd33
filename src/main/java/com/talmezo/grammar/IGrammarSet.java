/*
 * Wraps a native object handle; contains and getGrammar look up rule grammars by name in native
 * code.
 */
package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

public class IGrammarSet extends RefObject {

    protected IGrammarSet(long objHandle) {
        super(objHandle);
    }

    public native boolean contains(String grammarName);

    public native IRuleGrammar getGrammar(String grammarName);
}
