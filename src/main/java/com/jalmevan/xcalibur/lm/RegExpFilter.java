/*
 * Applies an ordered list of regular-expression substitutions to text, each rule working on the
 * output of the one before it. An optional prior TextFilter runs first. With rule counting on,
 * which is the default, each rule's counter in RegExpSub records how many texts it matched at
 * least once; toString dumps all rules with their counts. The Descriptor assembles a filter from
 * XML attributes and a given array of RegExpSub rules.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpFilter implements TextFilter {

  private TextFilter priorTextFilter_;
  private ArrayList<RegExpSub> regExpSubsA_;
  private boolean doRuleCounting_;
  private String name_;

  /**
   * Rule order matters: the rules a→b then b→c turn "a" into "c", while the reverse order yields
   * "b".
   */
  private String _filter(String text) {
    if (text == null) {
      return null;
    }
    boolean doRuleCounting = doRuleCounting_;

    int regExpSubsN = regExpSubsA_.size();
    for (int i=0; i<regExpSubsN; i++) {
      RegExpSub regExpSub = regExpSubsA_.get(i);
      Pattern pattern = regExpSub.pattern_;
      String replacedBy = regExpSub.substitution_;
      Matcher matcher = pattern.matcher(text);
      // The counter counts texts that had at least one match, not the number of matches.
      // replaceAll resets the matcher, so the earlier find does not cause matches to be skipped.
      if (doRuleCounting) {
        if (matcher.find()) {
          regExpSub.ruleCounter_++;
        }
      }
      text = matcher.replaceAll(replacedBy);
    }
    return text;
  }

  private void addSubstitution(RegExpSub regExpSub) {
    regExpSubsA_.add(regExpSub);
  }

  private void addSubstitution(RegExpSub[] regExpSubA) {
    int regExpSubN = regExpSubA.length;
    for (int i=0; i<regExpSubN; i++) {
      regExpSubsA_.add(regExpSubA[i]);
    }
  }

  /**
   * The pattern is compiled at once, so a bad expression throws from Pattern.compile before
   * anything is added.
   */
  public void addSubstitution(String regExp, String name, String substitution, boolean caseinsensitive) {
    RegExpSub regExpSub = new RegExpSub(regExp, name, substitution, caseinsensitive);
    regExpSubsA_.add(regExpSub);
  }

  public void clearRuleCounters() {
    int regExpSubsN = regExpSubsA_.size();
    for (int i=0; i<regExpSubsN; i++) {
      regExpSubsA_.get(i).ruleCounter_ = 0;
    }
  }

  public RegExpFilter() {
    this.name_ = "NONE";
    this.regExpSubsA_ = new ArrayList<RegExpSub>(128);
    this.doRuleCounting_ = true;
  }

  public RegExpFilter(String name) { 
    this.name_ = name;
    this.regExpSubsA_ = new ArrayList<RegExpSub>(128);
    this.doRuleCounting_ = true;
  }

  @Override
  public String filter(String text) {
    if (priorTextFilter_ != null) {
      text = priorTextFilter_.filter(text);
    }
    return _filter(text);
  }

  @Override
  public void filter(Reader input, Writer output) throws IOException {
    BufferedReader reader = new BufferedReader(input);
    BufferedWriter writer = new BufferedWriter(output);
    String line;
    TextFilter textFilter = priorTextFilter_;
    
    while ((line = reader.readLine()) != null) {
      if (textFilter!= null) {
        line = textFilter.filter(line);
      }
      // Every input line not rejected by a filter yields exactly one output line.
      String filtered = _filter(line);
      if (filtered != null) {
        writer.append(filtered);
        writer.newLine();
      }
    }
    writer.flush();
  }

  public boolean getDoRuleCounting(boolean b) {
    return doRuleCounting_;
  }

  public void setDoRuleCounting(boolean doRuleCounting) {
    this.doRuleCounting_ = doRuleCounting;
  }

  public void setPriorTextFilter(TextFilter priorTextFilter) {
    this.priorTextFilter_ = priorTextFilter;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("<RegExpFilter name=\"");
    sb.append(name_);
    sb.append("\" doRuleCounting=\"");
    sb.append(doRuleCounting_);
    sb.append("\">\n");
    int regExpSubsN = regExpSubsA_.size();
    for (int i=0; i<regExpSubsN; i++) {
      sb.append(regExpSubsA_.get(i).toString());
      sb.append("\n");
    }
    sb.append("</RegExpFilter>");
    return sb.toString();
  }

  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
    public Descriptor(String name, Attributes attrs, Node node, Document doc) {
      super(name, attrs, node, doc);
    }

    @Override
    public final Class getType() {
      return RegExpFilter.class;
    }

    public Object buildObject(RegExpSub[] subs , boolean register) {
      String name = getAttribute("name", false);
      RegExpFilter textNormFilter = new RegExpFilter(name);
      textNormFilter.setDoRuleCounting(getBooleanAttribute("doRuleCounting", false));
      // Rules are added in array order, which is also the order in which they run.
      for (int i=0; i<subs.length; i++) {
        textNormFilter.addSubstitution(subs[i]);
      }
      if (register) {
        setObject(textNormFilter);
      }
      return textNormFilter;
    };    
  }
}
