package com.jalmevan.xcalibur.grammar;

import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleGrammar;
import com.talmezo.grammar.RuleGrammarJsgfFactory;

/**
 * <p>
 * Provides a helper class for loading rule grammars specified in JSFG format
 * into a grammar set for easy access and manipulation of those grammars.
 * </p>
 */
public class JsgfRuleGrammarLoader implements GrammarLoader {
  /**
   * Checks whether a grammar that fulfills requirements of the name has already
   * been load into the given rule grammar set. If no such grammar exists an
   * attempt to load that grammar is made. The concrete rule grammar
   * representation is stored in the specified grammar set.
   * 
   * @param name name of the jsgf rule grammar
   * @param ruleGrammars reference to a rule grammar set
   * @return reference to a jsgf rule grammar, or <code>null</code> if no
   *         grammar with the given specification load has taken place
   */
  @Override
  public IRuleGrammar loadGrammar(String name, IGrammarSet ruleGrammars) {
    // A grammar already in the set under this name is never reloaded.
    if (!ruleGrammars.contains(name)) {
      RuleGrammarJsgfFactory.loadJsgf(name, true, ruleGrammars);
    }
    // Looked up by name instead of taken from the load, so the result is whatever the set holds
    // under this name, possibly null.
    return ruleGrammars.getGrammar(name);
  }
}
