/*
 * Replaces words using two tables: an exact-match Hashtable and a character prefix tree built from
 * Node and Arc objects. map checks the exact table first and falls back to the tree, returning the
 * word unchanged when neither matches. Both filter methods split input on whitespace, map each
 * word and rejoin the words with single spaces, line by line. loadMap fills both tables from a
 * text file, and the nested Descriptor builds an instance whose map is loaded from the file named
 * by wordMapFile.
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
import java.util.Hashtable;
import java.util.LinkedList;

public class WordMapFilter implements TextFilter 
{
  private String                 name_;
  private Hashtable<String,String>  map_;
  private Node                   prefixTree_;

  public WordMapFilter()
  {
    name_         = "NONE";
    map_          = new Hashtable<String,String>();
    prefixTree_   = new Node();
  }

  public WordMapFilter(String name)
  {
    name_         = name;
    map_          = new Hashtable<String,String>();
    prefixTree_   = new Node();
  }

  /**
   * Prints each node's value after "->", then each outgoing arc character on its own line followed
   * by that arc's subtree, indenting one space per level and drawing "|" below a node with more
   * than one arc.
   */
  private void prefixTreeToString(StringBuffer strBuf,Node node, String indent)
  {
    if (node.to_ != null)
      strBuf.append(indent + "-> " + node.to_ + "\n");
    else
      strBuf.append(indent + "->" + "\n");

    String arcIndent = indent + " ";
    String newIndent;
    
    if (node.arcs_.size() > 1)
      newIndent = new String(arcIndent + "|");
    else
      newIndent = new String(arcIndent + " ");

    for (int i = 0; i < node.arcs_.size();i++)
    {
      Arc arc = node.arcs_.get(i);
      
      strBuf.append(arcIndent + arc.ch_ + "\n");

      prefixTreeToString(strBuf, arc.node_, newIndent);
    }
  }

  public void add(String key, String value)
  {
    map_.put(key, value);
  }

  /**
   * Walks arcs that match the key's characters as far as they go, then adds one new node per
   * remaining character and stores value at the last node; a key already present just has its
   * value replaced. Example: with "ab" stored, adding "ac" matches 'a', fails on 'c' and appends
   * one arc 'c' under the 'a' node.
   */
  public void addPrefix(String key, String value)
  {
    Node curNode    = prefixTree_;
    boolean doBreak = false;  
    int keyIndex    = 0;

    while (doBreak == false && keyIndex < key.length())
    {
      doBreak = true;

      for (int i = 0; i < curNode.arcs_.size(); i++)
      {
        Arc arc = curNode.arcs_.get(i);

        if (arc.ch_ == key.charAt(keyIndex))
        {
          curNode = arc.node_;
          doBreak = false;
          break;
        }
      }
      keyIndex++;
    }
    // step back to the first character that has no matching arc
    if (doBreak)
      keyIndex--;

    for (int i = keyIndex; i < key.length(); i++)
    {
      Node tmp = new Node();

      Arc arc = new Arc(key.charAt(i), tmp);
      curNode.arcs_.add(arc);
      curNode = tmp;
    }
    curNode.to_ = value;
  }

  public String filter(String text)
  {
    if (text == null)
      return null;

    StringBuffer stFiltered = new StringBuffer(text.length());

    // Line breaks are kept: each line is mapped separately and followed by "\n", so the result
    // ends with a newline even when the input does not, and an input made only of line breaks
    // returns an empty string.
    String[] aLines = text.split("\\r?\\n");
    
    if (aLines.length == 0) return "";

    for (String sLine : aLines)
    {
      String[] aWords = sLine.split("\\s+");

      if (aWords.length > 0)
      {
        int i = 0;
        while (true)
        {
          stFiltered.append(map(aWords[i]));
          if (i == aWords.length - 1) 
            break;
          stFiltered.append(' ');

          i++;
        }
      }
      stFiltered.append("\n");
    }

    return stFiltered.toString();
  }
  
  public void filter(Reader reader, Writer writer) throws IOException
  {
    BufferedReader in = new BufferedReader(reader);
    BufferedWriter out = new BufferedWriter(writer);

    String s;
    while((s = in.readLine()) != null)
    {
      String words[] = s.split("\\s+");
      
      int i = 0;
      if (words.length == 0) { out.newLine(); continue; }

      while (true)
      {
        out.append(map(words[i]));

        if (i == words.length - 1) 
        {
          out.newLine();
          break;
        }

        out.append(' ');
        i++;
      }
    }

    out.flush();
  }

  /**
   * The first field of each line is the value, the second is not read, and keys follow from the
   * third field on; when the third field is "#prefix#", the fourth is added as a prefix instead.
   * Only the exact table is cleared, so prefixes from earlier loads remain, a repeated key keeps
   * the last value read, and a line with fewer than three fields throws
   * ArrayIndexOutOfBoundsException. The reader is left open.
   */
  public void loadMap(Reader reader) throws IOException
  {
    map_.clear();

    BufferedReader in;
    if (reader instanceof BufferedReader)
      in = (BufferedReader)reader;
    else
      in = new  BufferedReader(reader);

    String line;
    while((line = in.readLine()) != null)
    {
      String[] sWords = line.split("\\s+");

      if (sWords[2].compareTo("#prefix#") == 0)
        addPrefix(sWords[3], sWords[0]);
      else
        for (int i = 2; i < sWords.length; i++)
          add(sWords[i], sWords[0]);
    }
    
    return;
  }

  public String map(String key)
  {
    if (map_.containsKey(key) == true)
      return map_.get(key);
    else
    {
      Node curNode = prefixTree_;
      int i        = 0;

      // Returns the value of the first node on the key's path that holds one, so the shortest
      // stored prefix wins: with "ab" stored, "abc" gets its value on reaching the 'b' node, while
      // "a" finds no value and is returned unchanged.
      while (i < key.length())
      {
        if (curNode.to_ != null)
          return curNode.to_;

        Node next = null;
        for (int j = 0; j < curNode.arcs_.size(); j++)
        {
          Arc arc = curNode.arcs_.get(j);

          if (arc.ch_ == key.charAt(i))
          {
            next = arc.node_;
            break;
          }
        }

        if (next != null)
          curNode = next;
        else 
          break;

        i++;
      }

      // Reached when the whole key was consumed, so a key equal to a stored prefix still gets its
      // value; otherwise the path broke off.
      if (i == key.length() && curNode.to_ != null)
        return curNode.to_;
      else
        return key;
    }
  }
  
  public String toString()
  {
    StringBuffer strBuf = new StringBuffer();
    
    // elemN counts only exact-match entries, not prefix entries.
    strBuf.append("<WordMapFilter elemN=\"");
    strBuf.append(map_.size());
    strBuf.append("\">\n");

    strBuf.append("<StaticWordMap>\n");
    strBuf.append(map_.toString());
    strBuf.append("\n</StaticWordMap>\n");

    strBuf.append("<PrefixTree>\n");
    prefixTreeToString(strBuf, prefixTree_, "");
    strBuf.append("</PrefixTree>\n");

    strBuf.append("</WordMapFilter>");

    return strBuf.toString();
  }

  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
  {
    private static final long serialVersionUID = -2484254864999319586L;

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
      // Both attributes are optional; without wordMapFile the filter starts with empty tables, and
      // the file reader is closed even if loadMap throws.
      String sName = getAttribute("name", false);

      WordMapFilter filter = new WordMapFilter(sName);
      String sWordMapFile = getAttribute("wordMapFile", false);

      if (sWordMapFile != null)
      {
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

    public final Class<?> getType() { return WordMapFilter.class; }
  }

  /**
   * A labelled edge of the prefix tree; as an inner class, each instance belongs to a
   * WordMapFilter.
   */
  class Arc 
  {
    public char ch_;
    public Node node_;

    public Arc(char c, Node node) 
    {
      ch_   = c;
      node_ = node;
    }
  }

  class Node 
  {
    /**
     * Null unless some prefix ends at this node; arcs_ keeps insertion order and is searched
     * linearly.
     */
    public String to_;
    public LinkedList<Arc> arcs_;

    public Node() 
    {
      arcs_ = new LinkedList<Arc>();
    }
  }
}
