/*
 * Cleans each whitespace-separated word of a text in a fixed order. An optional prior TextFilter
 * first runs on the whole text or line. Each word then loses a leading "unr_"/"rel_" or "UNK_"
 * marker and is looked up through the inherited WordMapFilter.map. When the result starts with
 * "@@" it is cut to its class or member part, and "__"-prefixed multi-words become space-separated
 * words. Words are rejoined with single spaces, and the nested Descriptor builds a configured
 * instance from XML attributes and an optional map file.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class WordCdsFilter extends WordMapFilter 
{
  /**
   * Selects what _filter keeps of a mapped word starting with "@@": MAP2CLASS keeps the part up to
   * and including the first "@" at or after index 2, MAP2MEMBER keeps the part after it, and
   * NOMAPPING keeps the whole word.
   */
  public enum ClassMappingRule { MAP2CLASS, MAP2MEMBER, NOMAPPING };

  private String         name_;
  /**
   * Applied to the whole input before it is split into words; when it returns null, filter(String)
   * returns null and filter(Reader, Writer) drops that line.
   */
  private TextFilter     priorTextFilter_;
  private boolean        doSplitMultiWords_;
  private boolean        doRemovePttMarker_;
  private boolean        doRemoveUnkMarker_;
  private ClassMappingRule classMappingRule_;

  /**
   * Every flag starts enabled with MAP2CLASS, and the inherited tables start empty until loadMap
   * or add fills them.
   */
  public WordCdsFilter()
  {
    name_             = "NONE";
    doRemovePttMarker_ = true;
    doRemoveUnkMarker_ = true;
    doSplitMultiWords_ = true;
    classMappingRule_  = ClassMappingRule.MAP2CLASS;
  }

  public WordCdsFilter(String sName)
  {
    name_             = sName;
    doRemovePttMarker_ = true;
    doRemoveUnkMarker_ = true;
    doSplitMultiWords_ = true;
    classMappingRule_  = ClassMappingRule.MAP2CLASS;
  }

  /*----------------------------------------------------------------------+
   | _filter     Filters a single word.                                    |
   +----------------------------------------------------------------------*/
  private String _filter(String word)
  {
    // Markers are stripped before the lookup so the map sees the bare word; both checks can apply,
    // so "rel_UNK_foo" becomes "UNK_foo" and then "foo".
    if (doRemovePttMarker_)
      if (word.startsWith("unr_") || word.startsWith("rel_"))
        word = word.substring(4);

    if (doRemoveUnkMarker_)
      if (word.startsWith("UNK_"))
        word = word.substring(4);

    word = super.map(word);

    if (word.startsWith("@@"))
    {
      switch (classMappingRule_)
      {
        // Example: "@@C@m" has its next "@" at index 3, so MAP2CLASS gives "@@C@" and MAP2MEMBER
        // gives "m"; with no "@" after index 1, indexOf returns -1, so MAP2CLASS yields an empty
        // string and MAP2MEMBER the whole word.
        case MAP2CLASS:
          word = word.substring(0, word.indexOf("@", 2) + 1);
          break;
        case MAP2MEMBER:
          word = word.substring(word.indexOf("@", 2) + 1);
          break;
        case NOMAPPING:
          break;
        default:
          throw new IllegalArgumentException(
              "Unknown value for classMappingRule_");
      }
    }

    // Runs after the class rule, so "__new_york" becomes "new york", and the spaces it adds are
    // not split again.
    if (doSplitMultiWords_)
      if (word.startsWith("__"))
        word = word.substring(2).replace("_", " ");

    return word;
  }

  public String filter(String text)
  {
    if (priorTextFilter_ != null)
      text = priorTextFilter_.filter(text);

    if (text == null)
      return null;
    
    StringBuffer stFiltered = new StringBuffer(text.length());

    // A text of only whitespace splits into no words and returns an empty string; leading
    // whitespace gives an empty first word, and runs of whitespace, line breaks included, collapse
    // to one space.
    String[] words = text.split("\\s+");

    int i = 0;
    if (words.length == 0) return "";

    while (true)
    {
      stFiltered.append(_filter(words[i]));

      if (i == words.length - 1) 
        break;

      stFiltered.append(' ');

      i++;
    }

    return stFiltered.toString();
  }

  public void filter(Reader reader, Writer writer) throws IOException
  {
    BufferedReader in = new BufferedReader(reader);
    BufferedWriter out = new BufferedWriter(writer);

    // The prior filter and every later step run per line, so each input line yields at most one
    // output line.
    TextFilter filter = priorTextFilter_;
    String s;
    while((s = in.readLine()) != null)
    {
      if (filter != null)
        s = filter.filter(s);
      if (s == null)
        continue;

      String words[] = s.split("\\s+");
      
      int i = 0;
      // A line of only whitespace still writes an empty line, keeping the line count, while a line
      // the prior filter turned into null writes nothing.
      if (words.length == 0) { out.newLine(); continue; }

      while (true)
      {
        out.append(_filter(words[i]));

        if (i == words.length - 1) 
        {
          out.newLine();
          break;
        }

        out.append(' ');
        i++;
      }
    }

    // Flushes without closing, so the caller still owns and closes the writer.
    out.flush();
  }

  public ClassMappingRule getClassMappingRule() { return classMappingRule_;  }
  public boolean getRemovePttMarker() { return doRemovePttMarker_; }
  public boolean getRemoveUnkMarker() { return doRemoveUnkMarker_; }
  public boolean getSplitMultiWords() { return doSplitMultiWords_; }

  public void setClassMappingRule(ClassMappingRule rule) { classMappingRule_ = rule;  }
  public void setPriorTextFilter(TextFilter filter) { priorTextFilter_ = filter; }
  public void setRemovePttMarker(boolean flag) { doRemovePttMarker_ = flag; }
  public void setRemoveUnkMarker(boolean flag) { doRemoveUnkMarker_ = flag; }
  public void setSplitMultiWords(boolean flag) { doSplitMultiWords_ = flag; }

  public String toString()
  {
    StringBuffer strBuf = new StringBuffer();
    
    strBuf.append("<WordCdsFilter>");
    strBuf.append(super.toString());
    strBuf.append("</WordCdsFilter>");

    return strBuf.toString();
  }

  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
  {
    public Descriptor(String            sName, 
                      Attributes        attributes,
                      com.jalmevan.xcalibur.xml.Node parent, 
                      Document          document)
    {
      super(sName, attributes, parent, document);
    }

    /*----------------------------------------------------------------------+
     | buildObject  Analyzes the descriptor and builds the object represented|
     |              by the descriptor.                                       |
     +----------------------------------------------------------------------*/
    public Object buildObject(boolean bRegisterIdObject)
      throws IOException
    {
      String sName = getAttribute("name", false);

      WordCdsFilter filter = new WordCdsFilter(sName);
      String sWordMapFile = getAttribute("wordMapFile", false);

      // Each attribute is optional, and only those present override the constructor defaults; an
      // unrecognized classMappingRule string throws IllegalArgumentException.
      String sClassMappingRule = getAttribute("classMappingRule", false);
      Boolean bRemovePttMarker  = getBooleanAttribute("removePttMarker",  false);
      Boolean bRemoveUnkMarker  = getBooleanAttribute("removeUnkMarker",  false);
      Boolean bSplitMultiWords  = getBooleanAttribute("splitMultiWords",  false);

      if (sClassMappingRule != null)
      {
        ClassMappingRule rule;

        if (sClassMappingRule.equals("MAP2CLASS"))
          rule = ClassMappingRule.MAP2CLASS;
        else 
        if (sClassMappingRule.equals("MAP2MEMBER"))
          rule = ClassMappingRule.MAP2MEMBER;
        else 
        if (sClassMappingRule.equals("NOMAPPING"))
          rule = ClassMappingRule.NOMAPPING;
        else 
          throw new IllegalArgumentException(
              "Unknown value for classMappingRule_");

        filter.setClassMappingRule(rule);
      }

      if (bRemovePttMarker != null)
        filter.setRemovePttMarker(bRemovePttMarker);

      if (bRemoveUnkMarker != null)
        filter.setRemoveUnkMarker(bRemoveUnkMarker);

      if (bSplitMultiWords != null)
          filter.setSplitMultiWords(bSplitMultiWords);

      if (sWordMapFile != null)
      {
        // The map file is opened by path and closed in finally even when loadMap fails; the
        // IOException still reaches the caller.
        Reader reader = new TextReader(sWordMapFile);
        try
        {
          filter.loadMap(reader);
        }
        finally
        {
          reader.close();
        }
      }

      if (bRegisterIdObject)
        setObject(filter);

      return filter;
    }

    public final Class getType() { return WordCdsFilter.class; }
  }
}
