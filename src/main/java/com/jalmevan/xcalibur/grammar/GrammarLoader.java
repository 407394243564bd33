package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleGrammar;

/**
 * <p>
 * Provides a general helper interface for loading rule grammars specified with
 * different grammar formats into a grammar set for easy access and manipulation
 * of those grammars.
 * </p>
 */
public interface GrammarLoader {
  /**
   * Checks whether a grammar that fulfills requirements of the name has already
   * been load into the given rule grammar set. If no such grammar exists an
   * attempt to load that grammar is made. The concrete rule grammar
   * representation is stored in the specified grammar set.
   * 
   * @param name name of the rule grammar
   * @param grammarSet reference to a rule grammar set
   * @return reference to a rule grammar, or <code>null</code> if no grammar
   *         with the given specification load has taken place
   */
  public IRuleGrammar loadGrammar(String name, IGrammarSet grammarSet);
}
