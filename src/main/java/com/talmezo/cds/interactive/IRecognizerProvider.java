/*
 * Wraps a native recognizer provider behind a RefObject handle. Sessions are started and ended,
 * audio streams are added by stream and run id, and decodeNext takes a DecodeNextConfiguration and
 * returns a RecognizerProviderResult. The Java-side overloads only supply default arguments to the
 * native methods.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.audio.ISampleStream;

public class IRecognizerProvider extends RefObject
{
  protected IRecognizerProvider(long nativeHandle) {
    super(nativeHandle);
  }

  public native String          generateNewSessionId();
  public native void            startSession(String appName, String taskType, boolean lmAdaptable);
  public native void            endSession();
  public native void            addAudioStream(ISampleStream stream, int streamId, int runId, String name);
  public native RecognizerProviderResult decodeNext(DecodeNextConfiguration config);
  public native String          getCurrentSessionId();
  /**
   * Two hops: this passes a null speaker name to the two-argument overload, which then calls the
   * native method with lmAdaptable false.
   */
  public void                   startSession(String sessionName) { startSession(sessionName, null); }
  /**
   * Supplies a null name to the native four-argument overload.
   */
  public void                   addAudioStream(ISampleStream stream, int streamId, int runId) { addAudioStream(stream, streamId, runId, null); }
  public native String[]        getTextAlternatives(String field, String speakerId, String text);
  public native CorrectionAction[] userTextCorrection(String correctedText, String errorText, String sessionName, String speakerId, boolean suppressTraining, IUserSettings initialSettings);
  
  /**
   * Always passes lmAdaptable false; callers that need true must call the three-argument native
   * overload directly.
   */
  public void startSession(String sessionName, String speakerName) {
    startSession(sessionName, speakerName, false);
  }
  
  public native void setSpeedVsAccuracy(float speedVsAccuracy);
  public native int                getConnectionState();
  public native String             getConnectionDetailJson();
}
