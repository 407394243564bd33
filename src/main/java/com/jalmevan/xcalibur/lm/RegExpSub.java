/*
 * Holds one compiled regex rule with its replacement text, display name and match counter;
 * RegExpFilter in the same package reads these fields directly and increments the counter. The
 * Descriptor builds a rule from the regExp, substitute, name and caseinsens attributes.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.util.regex.Pattern;

public class RegExpSub  {
  String name_;
  Pattern pattern_;
  String substitution_;
  boolean caseinsens_;
  int ruleCounter_;
  public RegExpSub(String match, String name, String substitute, boolean caseinsensitive) {
    // MULTILINE and DOTALL are always on, so ^ and $ match at line breaks and . matches newlines;
    // case-insensitivity is added only on request.
    Pattern pattern = Pattern.compile(match, caseinsensitive ? Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL : Pattern.MULTILINE | Pattern.DOTALL);
    // A null or empty name falls back to the pattern text, so toString always has a label.
    name_ = name == null || name.equals("") ? match : name;
    pattern_ = pattern;
    substitution_ = substitute;
    caseinsens_ = caseinsensitive;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("<RegExpSubs ");
    sb.append(" name=\"");
    sb.append(name_);
    sb.append("\" substitution=\"");
    sb.append(substitution_);
    sb.append("\" caseinsensitive=\"");
    sb.append(caseinsens_);
    sb.append("\" ruleCounter=\"");
    sb.append(ruleCounter_);
    sb.append("\"> </RegExpSubs>");
    return sb.toString();
  }

  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
    public Descriptor(String name, Attributes attrs, Node node, Document doc) {
      super(name, attrs, node, doc);
    }

    @Override
    public final Class getType() {
      return RegExpSub.class;
    }

    public Object buildObject(boolean register) {
      String str = getAttribute("regExp", false);
      String substitute = getAttribute("substitute", false);      
      String name = getAttribute("name", false);      
      boolean caseinsens = getBooleanAttribute("caseinsens", true);
      RegExpSub object = new RegExpSub(str, name, substitute, caseinsens);
      if (register) {
        setObject(object);
      }
      return object;
    };    
  }
}
