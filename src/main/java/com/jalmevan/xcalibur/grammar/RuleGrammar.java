/*
 * Exposes a native rule grammar through an IRuleGrammar handle, with a token vocabulary, a string
 * table, enabling, copying and serialization all done in native code.
 */
package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleGrammar;

public class RuleGrammar extends IRuleGrammar {
  protected RuleGrammar(long handle) {
    super(handle);
  }
  
  private static native long RuleGrammar_(String grammarName);
  public RuleGrammar(String grammarName) {
    super(RuleGrammar_(grammarName));
  }
  
  /**
   * Builds the grammar over a given token vocabulary, so it can share that vocabulary with other
   * grammars built the same way.
   */
  private static native long RuleGrammar_(String grammarName, CFGTokenVocab tokenVocab);
  public RuleGrammar(String grammarName, CFGTokenVocab tokenVocab) {
    super(RuleGrammar_(grammarName, tokenVocab));
  }
  
  public static native String toStringDebug(IRule rule);
  
  public native CFGTagVocab getStringTable();
  public native CFGTokenVocab getTokenVocab();
  /**
   * Copies the grammar into the given token vocabulary, and ignoreFormat is passed straight to
   * native code.
   */
  public native IRuleGrammar copy(CFGTokenVocab tokenVocab, boolean ignoreFormat);
  @Override
  public native void setEnabled(boolean enabled);
  public native void setEnabled(String[] packagedRuleNames, boolean enabled);
  @Override
  public native void saveObject(ObjectOutputStream oos);
  public native String[] listPublicRuleNames();
}
