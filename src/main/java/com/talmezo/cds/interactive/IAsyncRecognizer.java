/*
 * Wraps a native recognizer behind a handle passed to RefObject, so almost every method is
 * declared native and implemented outside Java. Only a few parts run in Java: overloads that fill
 * in default arguments, listener registration and finalization. The first addRecognizerListener
 * call lazily creates one JavaEventBridge and one RecognizerListenerJavaAdapter over it, and
 * registers that adapter natively. Later listeners only join the bridge. The two enums name bit
 * values for the plain ints returned by getRecognizerState and getConnectionState.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class IAsyncRecognizer extends RefObject
{
  /**
   * Protected, so callers cannot create instances with new; an instance always wraps a native
   * handle that already exists.
   */
  protected IAsyncRecognizer(long nativeHandle) {
    super(nativeHandle);
  }

  /**
   * Each constant holds a single distinct bit (1, 2, 4, 8), so an int state can be tested with a
   * bitwise AND against intValue(). For example, (state & PROCESSING.intValue()) != 0 tests bit 2.
   */
  public enum RecognizerState {
    IDLE(1), PROCESSING(2), SUSPENDED(4), NO_SESSION(8);
    public int intValue() { return value_; }
    private RecognizerState(int val) { value_ = val; }
    private final int value_;
  }

  /**
   * Local flags use bits 0x0001 through 0x0020 and remote flags use bits 0x0080 through 0x4000. No
   * constant uses 0x0040. Each combined constant below is one local flag ORed with its matching
   * remote flag.
   */
  public enum ConnectionState {
    LOCAL_NOT_CONFIGURED(0x0001),
    LOCAL_UNUSED(0x0002),
    LOCAL_ACQUIRING_RESOURCES(0x0004),
    LOCAL_ACQ_FAILED(0x0008),
    LOCAL_CONNECTED(0x0010),
    LOCAL_DISCONNECTED(0x0020),

    REMOTE_NOT_CONFIGURED(0x0080),
    REMOTE_UNUSED(0x0100),
    REMOTE_ACQUIRING_RESOURCES(0x0200),
    REMOTE_ACQ_FAILED(0x0400),
    REMOTE_CONNECTED(0x0800),
    REMOTE_DISCONNECTED(0x1000),
    REMOTE_SESSION_CANCELLED(0x2000),
    REMOTE_FAILING_OVER(0x4000),

    // combined local and remote flags
    NOT_CONFIGURED(0x0081),
    UNUSED(0x0102),
    ACQUIRING_RESOURCES(0x0204),
    ACQ_FAILED(0x0408),
    /**
     * Worked example: 0x0810 = LOCAL_CONNECTED 0x0010 | REMOTE_CONNECTED 0x0800. So (state &
     * CONNECTED.intValue()) != 0 is true when either side is connected, and == 0x0810 only when
     * both are.
     */
    CONNECTED(0x0810),
    DISCONNECTED(0x1020);

    public int intValue() { return value_; }
    private ConnectionState(int val) { value_ = val; }
    private final int value_;
  }

  /**
   * Passes a null speakerId to the native two-argument overload.
   */
  public void startSession(String sessionName) { startSession(sessionName, null); }
  public native void startSession(String sessionName, String speakerId);
  public native void endSession();
  public native String generateNewSessionId();
  public native String getCurrentSessionId();
  public native boolean[] isValidWordClassArray(String[] words);
  public native boolean isValidWordClass(String word);
  public native void removeWord(String word); 
  public native void setEagerResultFinalizationEnabled(boolean enabled);
  public native boolean setEnabled(String field, boolean enabled);
  public native int commitChanges();
  public native int commitChangesEagerly();
  /**
   * Both public marker methods route to the private native overload. This one passes
   * playLiveAudioOut false, and addAudioMarkerForRemoteAudio passes true.
   */
  public void addAudioMarker(String marker) { addAudioMarker(marker, false); }
  public void addAudioMarkerForRemoteAudio(String marker) { addAudioMarker(marker, true); }
  public native void finalizeResult(int streamId, int startTimeInSamples, int endTimeInSamples, AsyncResultAlternative alternative);
  public native void setFloatProperty(String key, float val);
  public native void setIntProperty(String key, int val);
  public native void setProperty(String key, String val);
  public native void setBooleanProperty(String key, boolean val);

  public native void addGrammarField(String name, boolean enabled, String grammarContext, float priority);
  public native void addDictationField(String name, boolean enabled, String groupName, String channel);
  public native void addDictationField(String name, boolean enabled, String groupName, String channel, String initialWordClassName);
  public native void addEmbeddedGrammarField(String name, boolean enabled, String grammarContext, float priority);
  public native boolean removeField(String name);
  public native void continueRecognition();
  public native void pauseRecording();
  public native boolean resumeRecording();
  public native void releaseRecordingDevice();
  public native UserWord[] getWordsByPrefix(String prefix, int maxReturned);
  public native String getChannelFor(String name);
  public native boolean isSameChannel(String channel);
  public native String[] listFields(boolean enabledOnly);
  public native String[] getTextAlternatives(String field, String speakerId, String text);
  public native void applyUserSettings(IUserSettings settings);
  
  public native String getSpeakerId();
  
  // adds an annotation associated with a result
  public native void addResultAnnotationLog(int audioId, String key, String value);
  
  @Deprecated
  public native void addWord(String word, String wordClass, String phoneticSpelling, String textTarget, float features);
  // log the final corrected text and the target of a result
  public native void logFinalCorrectedText(String sessionName, String correctedLabel, AsyncResult results[]);
  public native void logResultTarget(int audioId, String target);
  
  public native CorrectionAction[] userTextCorrection(String correctedText, String errorText, String sessionName, String speakerId, boolean suppressTraining, IUserSettings initialSettings);
  public native void undoIntraSessionSpeakerAdaptation();
  
  public native void validateGrammar(String fileContents);

  public native void configureWord(UserWord word);
  public native UserWord[] getWordSequence(String text);
  public native String[] listEnabledFields(boolean flag);
  public native String getFieldGroup(String field);
  public native void setFieldGroup(String field, String group);

  public native String getActiveGroup();
  public native void setActiveGroup(String group);

  public native IAudioEventSource getAudioEventSource();
  public native void setAudioEventSourceRecordingDevice(String device);
  public native int getCurrentAudioId();
  public native void setFieldVerbosity(String field, boolean verbose);
  public native boolean isEnabled(String field, boolean flag);
  public native void setFieldPriority(String field, int priority);

  /**
   * Clears every listener held by the bridge before the superclass finalizer runs. If no listener
   * was ever added, the bridge is null and only super.finalize runs.
   */
  @Override protected void finalize() throws Throwable {
    if (eventBridge_ != null) {
      eventBridge_.removeAllListeners();
    }
    super.finalize();
  }

  public native int getConnectionState();
  public native String getConnectionDetailJson();
  public native void setAudioStorageEnabled(boolean enabled);
  public native boolean getAudioStorageEnabled();
  public native String getRecognizerChannel();
  public native boolean isPaused();
  public native void setMultiThreadedDecodingEnabled(boolean enabled);
  public native IUserManager getUserManager();
  public native int getRecognizerState();


  /**
   * Synchronized on this, so two threads adding the first listener at the same time cannot both
   * see a null bridge. Without it, two bridges could be built and two adapters registered
   * natively, and one bridge's listeners would be lost. After the first call, only the bridge's
   * list grows.
   */
  synchronized public void addRecognizerListener(IRecognizerListener listener) {
    if (eventBridge_ == null) {
      eventBridge_ = new JavaEventBridge();
      eventAdapter_ = new RecognizerListenerJavaAdapter(eventBridge_);
      addRecognizerListener_(eventAdapter_);
    }
    eventBridge_.addListener(listener);
  }

  /**
   * Returns quietly if no listener was ever added. Removing a listener changes only the bridge's
   * list and leaves the native adapter registration as it is.
   */
  synchronized public void removeRecognizerListener(IRecognizerListener listener) {
    if (eventBridge_ == null) return;
    eventBridge_.removeListener(listener);
  }

  /**
   * Both fields stay null until the first addRecognizerListener call and are set together under
   * this object's monitor. The adapter field holds a Java reference to the adapter that was
   * registered natively.
   */
  private RecognizerListenerJavaAdapter eventAdapter_ = null;
  private JavaEventBridge eventBridge_ = null;

  private native void addRecognizerListener_(RefObject listener);
  private native void removeRecognizerListener_(RefObject listener);
  /**
   * Private native target of addAudioMarker and addAudioMarkerForRemoteAudio; the boolean is the
   * only difference between the two calls.
   */
  private native void addAudioMarker(String marker, boolean playLiveAudioOut);
}
