/*
 * Wraps a native JSGF reader behind a handle held by RefObject. The static native factory builds
 * that handle from an IReader and an options value, and the other methods read the header, the
 * grammar name and rules, and report the reader's current position.
 */
package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.base.IReader;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.grammar.IRule;

public class JsgfReader extends RefObject {
  protected JsgfReader(long handle) {
    super(handle);
  }
  
  /**
   * Returns the native handle that the public constructor hands to RefObject. RuleGrammarJsgf
   * passes 1 as options both when it reads the header and when it reads the full text.
   */
  private static native long JsgfReader_(IReader reader, int options);
  public JsgfReader(IReader reader, int options) {
    super(JsgfReader_(reader, options));
  }
  
  public native int getLineNumber();
  public native int getLineCharacter();
  public native String getCurrentRuleName();
  public native String readGrammarName();
  public native String[] getAddedWords();
  public native String[] getLastReferences();
  public native IRule getLastRule();
  public native boolean isLastRulePublic();
  public native String getLastDocComment();
  public native String[] readHeader();
  public native String readRule();
  public native IRule parseSubrule(String content);
}
