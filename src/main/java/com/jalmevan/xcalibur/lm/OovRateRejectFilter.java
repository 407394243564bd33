/*
 * Drops text lines whose share of out-of-vocabulary tokens exceeds a threshold, or whose longest
 * run of such tokens reaches a minimum. It can also prefix the OOV tokens of kept lines with
 * "UNK_". A token is OOV when it is non-empty and missing from the word set filled by loadVocab,
 * so before loading, every non-empty token is OOV. An optional prior filter runs first on each
 * line. Counters track lines seen and rejected, and, when doCountUnk_ is set, how often each OOV
 * word occurs. The Descriptor configures all of this from XML attributes.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Hashtable;

public class OovRateRejectFilter implements TextFilter {
  private boolean doAddUnkPrefix_;
  private boolean doCountUnk_;
  private String name_;
  private int minOovSeqN_ = -1; //negative means no filtering based of OOV sequence number
  private long linesN_;
  /**
   * The rate never exceeds 1, so with this default only the run-length rule can reject a line.
   */
  private double oovRateThreshold_ = 1;
  private long rejectedLinesN_;
  private TextFilter priorTextFilter_;

  /**
   * Only the keys are used as the word set; loadVocab stores 0 for every value.
   */
  private Hashtable<String,Long> vocab_;    
  /**
   * Filled only while doCountUnk_ is true, as a side effect of oovRate.
   */
  private Hashtable<String,Long> unkCount_;    
  
  /**
   * A null input, meaning the prior filter rejected the line, passes through uncounted. Example:
   * with vocabulary {the, cat}, "the zorp cat" has rate 1/3, so a threshold of 0.3 rejects it.
   * With 0.5 it is kept, and prefixing yields "the UNK_zorp cat".
   */
  private String _filter(String text) {
    if (text == null) {
      return null;
    }
    linesN_++;
    // oovRate is always evaluated first, so OOV counting happens even for lines that end up
    // rejected. The run test applies only when minOovSeqN_ is non-negative; with 2, "a xx yy b" is
    // rejected if xx and yy are OOV.
    if (oovRate(text) > oovRateThreshold_ || (minOovSeqN_ >= 0 && maxOovSeqN(text) >= minOovSeqN_)) {
      // reject the entire textline
      rejectedLinesN_++;
      return null;
    } else {
      if (!doAddUnkPrefix_)
        return text;
      else {
        StringBuffer sb = new StringBuffer(text.length());
        // Splitting on whitespace runs means the output has single spaces between tokens; leading
        // whitespace gives an empty first token, which is never prefixed.
        String[] parts = text.split("\\s+");
        // A whitespace-only line splits into no tokens and is dropped here without counting as
        // rejected.
        if (parts.length == 0) return null;
        // The separator is appended only between tokens, never after the last one.
        for (int i = 0;; i++) {
          sb.append(prefixOovWordsWithUnk(parts[i]));
          if (i == parts.length - 1) break;
          sb.append(' ');
        }
        
        return sb.toString();
      }
    }
  }

  private void countOovWord(String word) {
    long counter = 1;
    if (unkCount_.containsKey(word)) {
      counter += unkCount_.get(word).longValue();
    }
    unkCount_.put(word, counter);
  }
  
  private boolean isOovWord(String word) {
    // The empty token produced by leading whitespace never counts as OOV.
    return (!vocab_.containsKey(word) && word.length() != 0);
  }

  /**
   * Gives the length of the longest run of consecutive OOV tokens; the pattern in, OOV, OOV, in,
   * OOV gives 2.
   */
  private double maxOovSeqN(String text) {
    String[] parts = text.split("\\s+");
    if (parts.length == 0) return 0D;
    
    int max = 0;
    int currentStreakLength = 0;
    for (int i = 0; i < parts.length; i++) {
      if (isOovWord(parts[i])) {
        currentStreakLength++;
        if (currentStreakLength > max) {
          max = currentStreakLength;
        }
      } else {
        currentStreakLength = 0;
      }    
    }
    
    return max;
  }

  /**
   * Empty tokens count in the denominator but never in oovCount.
   */
  private double oovRate(String text) {
    String[] parts = text.split("\\s+");
    if (parts  .length == 0) return 0D;

    int oovCount = 0;
    for (int i = 0; i < parts.length; i++) {
      if (isOovWord(parts[i])) {
        oovCount++;
        if (doCountUnk_) {
          countOovWord(parts[i]);
        }
      }
    }
    return ((double)oovCount / (double)parts.length) ;    
  }

  private String prefixOovWordsWithUnk(String word) {
    if (isOovWord(word)) {
      // prefix with UNK
      return "UNK_" + word;
    }
    return word;
  }

  public OovRateRejectFilter() {
    this.name_ = "NONE";
    this.vocab_ = new Hashtable<String,Long>();
    this.unkCount_ = new Hashtable<String,Long>();
  }

  public OovRateRejectFilter(String name) { 
    this.name_ = name;
    this.vocab_ = new Hashtable<String,Long>();
    this.unkCount_ = new Hashtable<String,Long>();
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
      if (line == null) {
        continue;
      }
      line = _filter(line);
      // rejected lines are skipped
      if (line == null) {
        continue;
      }
      writer.append(line);
      writer.newLine();
    }
    writer.flush();
  }

  public boolean getDoAddUnkPrefix() {
    return doAddUnkPrefix_;
  }

  public double getMinOovSeqN() {
    return minOovSeqN_;
  }

  public double getOovRateThreshold() {
    return oovRateThreshold_;
  }

  /**
   * Replaces the whole word set with one entry per trimmed line, skipping lines that start with
   * "#" after trimming. A blank line adds "", which has no effect because empty tokens are never
   * OOV. The reader is not closed here.
   */
  public void loadVocab(Reader input) throws IOException {
    vocab_.clear();    
    BufferedReader reader;
    String line;

    if (input instanceof BufferedReader) {
      //avoid another layer of buffering if reader is already buffered
      reader = (BufferedReader)input;
    } else {
      reader = new BufferedReader(input);
    }
    
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.startsWith("#")) continue;
      vocab_.put(line, 0L);
    }
  }

  public void setDoAddUnkPrefix(boolean doAddUnkPrefix) {
    this.doAddUnkPrefix_ = doAddUnkPrefix;
  }

  public void setMinOovSeqN(int minOovSeqN) {
    this.minOovSeqN_ = minOovSeqN;
  }

  public void setOovRateThreshold(double oovRateThreshold) {
    this.oovRateThreshold_ = oovRateThreshold;
  }

  public void setPriorTextFilter(TextFilter priorTextFilter) {
    this.priorTextFilter_ = priorTextFilter;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("<OovTextFilter name=\"");
    sb.append(name_);
    sb.append("\" oovRateThreshold=\"");
    sb.append(oovRateThreshold_);
    sb.append("\">\n");

    return sb.toString();
  }

  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
    public Descriptor(String name, Attributes attrs, Node node, Document doc) {
      super(name, attrs, node, doc);
    }

    @Override
    public final Class getType() {
      return OovRateRejectFilter.class;
    }

    /**
     * Every attribute is optional, with a threshold of 1.0 and a run minimum of -1 (off) by
     * default. The prefix flag is applied only when the attribute is present. The vocabulary file
     * is read through TextReader and closed after loading.
     */
    public Object buildObject(boolean register) throws IOException {
      String name = getAttribute("name", false);
      OovRateRejectFilter oovRateRejectFilter = new OovRateRejectFilter(name);
      String vocabFile = getAttribute("vocabFile", false);
      Boolean doAddUnkPrefix= getBooleanAttribute("doAddUnkPrefix", false);
      double oovRateThreshold = getDoubleAttribute("oovRateThreshold", 1.0);
      int minOovSeqN = getIntAttribute("minOovSeqN", -1);
      
      if (vocabFile != null)  {
        Reader reader = new TextReader(vocabFile);
        oovRateRejectFilter.loadVocab(reader);
        reader.close();
      }
      if (doAddUnkPrefix!=null)  {
        oovRateRejectFilter.setDoAddUnkPrefix(doAddUnkPrefix.booleanValue());
      }

      oovRateRejectFilter.setOovRateThreshold(oovRateThreshold);
      oovRateRejectFilter.setMinOovSeqN(minOovSeqN);

      if (register) {
        setObject(oovRateRejectFilter);
      }
      return oovRateRejectFilter;
    };    
  }
}
