/*
 * Contract for loading a named rule grammar from a grammar set.
 */
package com.talmezo.grammar;

public interface IGrammarLoader {
    IRuleGrammar loadGrammar(String grammarName, IGrammarSet grammarSet);
}
