/*
 * Native-backed recognition result for one segment. It exposes field, result tokens, label, audio
 * and result ids, parse, confidence, corrected label, confidence graph and partial-result tokens.
 * Instances come from a protected handle constructor, from an ObjectInputStream, or from a
 * fourteen-argument constructor. saveObject writes them back with a CodeVersion, and SessionLog
 * takes them through appendResultAndAudio.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.recognition.PartialResultTokenSequence;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.recognition.IConfidenceGraphIterator;
import com.talmezo.recognition.ResultToken;

public class SegmentResult extends RefObject
{
  protected SegmentResult(long nativeHandle) {
    super(nativeHandle);
  }

  public native AbstractField getField();
  public native ResultToken[] getResultTokens();
  public native LabelIterator getLabel();
  /**
   * The audio and result ids are ints with setters (setAudioId, setResultId), while the start time
   * is a long.
   */
  public native int getAudioId();
  public native int getResultId();
  public native void setResultId(int resultId);
  public native int getResultAudioLength();
  public native int getConfigurationId();
  public native IRuleParse getParse();
  public native Properties getInitialFeatureProperties();
  public native float getConfidence();
  public native String getTokenCorrection();
  public native LabelIterator getCorrectedLabel();
  public native IConfidenceGraphIterator getConfidenceGraph();
  /**
   * Pairs with getCorrectedLabel; the original label from getLabel has no setter.
   */
  public native void setCorrectedLabel(LabelIterator label);
  public native void saveObject(ObjectOutputStream stream, CodeVersion version);
  public native void setAudioId(int audioId);
  public native long getStartTime();
  public native void setStartTime(long startTime);
  public native PartialResultTokenSequence getPartialResultTokenSequence();


  /**
   * Deserializing constructor; the native factory reads the stream before RefObject receives the
   * handle.
   */
  public SegmentResult(ObjectInputStream stream) {
    super(SegmentResult_(stream));
  }
  private native static long SegmentResult_(ObjectInputStream stream);

  /**
   * All fourteen arguments go unchanged, in this order, to the native factory. value1 to value4,
   * flag, parse and parse2, and label and label2 are distinguished only by position, so callers
   * must keep the exact order.
   */
  public SegmentResult(AbstractField field, ResultToken[] tokens, LabelIterator label, int value1, int value2, boolean flag, int value3, int value4, IRuleParse parse, IRuleParse parse2, float confidence, String text, LabelIterator label2, IConfidenceGraphIterator confidenceGraph) {
    super(SegmentResult_(field, tokens, label, value1, value2, flag, value3, value4, parse, parse2, confidence, text, label2, confidenceGraph));
  }
  private native static long SegmentResult_(AbstractField field, ResultToken[] tokens, LabelIterator label, int value1, int value2, boolean flag, int value3, int value4, IRuleParse parse, IRuleParse parse2, float confidence, String text, LabelIterator label2, IConfidenceGraphIterator confidenceGraph);
}
