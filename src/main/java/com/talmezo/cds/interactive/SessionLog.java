/*
 * Native-backed record of one session, holding name, speaker id, start and end times, audio,
 * segment results, decodeNext call logs and result annotation logs. It is built from a name, two
 * ints and a flag, from a handle, or from an ObjectInputStream. Results and audio are added
 * through appendResultAndAudio, while appendResult always throws. saveObject and write both
 * serialize it with a CodeVersion.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.audio.EditableAudioStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.CodeVersion;

public class SessionLog extends RefObject
{
  /**
   * The handle comes from the static native factory, which is called with the same four arguments
   * while super(...) is evaluated.
   */
  public SessionLog(String sessionName, int value1, int value2, boolean flag) {
    super(SessionLog_(sessionName, value1, value2, flag));
  }

  public native static long SessionLog_(String sessionName, int value1, int value2, boolean flag);

  protected SessionLog(long nativeHandle) {
    super(nativeHandle);
  }

  /**
   * Always throws java.lang.Error, not an Exception. A catch (Exception e) block will not catch
   * it, and the call stops the calling thread unless something catches Error or Throwable.
   */
  @Deprecated
  public void appendResult(SegmentResult result) {
    throw new Error("SessionLog.appendResult is deprecated, use appendResultAndAudio instead");
  }
  public native void addCallLog(DecodeNextCallLog callLog);
  public native CodeVersion getClientCodeVersion();

  /**
   * Boolean companion to getFirstAudioId; what getFirstAudioId returns when this is false is
   * decided natively.
   */
  public native boolean hasFirstAudioId();
  public native int getFirstAudioId();
  public native int getLastAudioId();
  public native long getStartTime();
  public native void setStartTime(long startTime);
  public native long getEndTime();
  public native void setEndTime(long endTime);
  public native SegmentResult[] getResults();
  public native String getSessionName();
  public native void setSessionName(String sessionName);
  public native EditableAudioStream getAudio();
  public native void setAudio(EditableAudioStream audio);
  public native float getAudioLength();
  public native DecodeNextCallLog[] getCallLogs();
  @Override
  public native String toString();
  public native void setSpeakerId(String speakerId);
  public native String getSpeakerId();
  public native void finalizeAudio();
  /**
   * The simulate variant takes the same result and audio and also returns an int; both are native.
   */
  public native int appendResultAndAudio(SegmentResult result, AddedAudioStream audio);
  public native int simulateAppendResultAndAudio(SegmentResult result, AddedAudioStream audio);
  /**
   * Separate from getClientCodeVersion; this one is read through its own native getter, and
   * neither version is set from Java.
   */
  public native CodeVersion getSerializationCodeVersion();
  public native void saveObject(ObjectOutputStream stream, CodeVersion version);

  /**
   * Deserializing constructor; the private native factory reads the stream before the superclass
   * constructor runs.
   */
  public SessionLog(ObjectInputStream stream) {
    super(SessionLog_(stream));
  }
  private native static long SessionLog_(ObjectInputStream stream);

  /**
   * Same parameters as saveObject; both are native, and this code does not show how they differ.
   */
  public native void write(ObjectOutputStream stream, CodeVersion version);

  /**
   * Adds a ResultAnnotationLog object; getResultAnnotationLogs returns them as an array.
   */
  public native void addResultAnnotationLog(ResultAnnotationLog annotationLog);
	
 	public native ResultAnnotationLog[] getResultAnnotationLogs();


}
