package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleGrammar;

/**
 * Java handle to a native set of rule grammars by name, sharing one token vocabulary. Top-level
 * grammars are the ones loaded for themselves rather than as imports.
 */
public class GrammarSet extends IGrammarSet {

    protected GrammarSet(long proxy) {
        super(proxy);
    }

    public GrammarSet() {
        super(GrammarSet_());
    }

    private static native long GrammarSet_();

    public native CFGTokenVocab getTokenVocab();

    /**
     * Adds the grammar, replacing one of the same name.
     */
    public native void putGrammar(IRuleGrammar grammar, boolean isTopLevel);

    public native boolean contains(String grammarName);

    public native boolean isTopLevel(String grammarName);

    public native IRuleGrammar getGrammar(String grammarName);

    /**
     * Compiles the changes of all grammars of the set.
     */
    public native void commit();
}
