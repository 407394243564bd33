/*
 * Wraps a native audio source through a handle given to RefObject, exposing device selection,
 * recording gain, playback volume, signal-level and SNR queries, and audio consumer selection as
 * native methods. Listener fan-out is built in Java. The first addAudioListener call lazily
 * creates one JavaEventBridge and an AudioListenerJavaAdapter over it and registers the adapter
 * natively, and later listeners only join the bridge. Finalization clears the bridge's listeners
 * before the superclass finalizer runs.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.audio.ISampleStream;
import com.talmezo.cds.audioRelay.AudioConsumer;

public class IAudioEventSource extends RefObject
{
  /**
   * Protected, so instances only wrap an existing native handle.
   */
  protected IAudioEventSource(long nativeHandle) {
    super(nativeHandle);
  }

  public native IInputStream connectAudioStream(IInputStream input);
  public native String getRecordingDevice();
  public native String getPlaybackDevice();
  public native void startPlayback(ISampleStream stream);
  public native void stopPlayback();
  public native void setRecordingDevice(String device);
  public native void setPlaybackDevice(String device);
  public native void setSimulatedRecorder(ISimulatedRecorder recorder);
  public native void stopMonitoringSnrsForAllDevices();
  public native void setRecordingGain(int gain);
  public native int getRecordingGain();
  public native int getRestoreGain();
  public native boolean getRestoreGainWhenNotRecording();
  public native float getSilenceLevel();
  public native float getInputLevel();
  public native void setAlertExpiration(int expiration);
  public native int getInitialRecordingGain();
  public native void setRestoreGainWhenNotRecording(boolean restore);
  public native void endAggressiveGainAdjustment();
  public native void setPlaybackVolumeLocal(float volume);
  public native float getPlaybackVolumeLocal();
  public native int getDeviceState();
  public native void startAggressiveGainAdjustment();
  public native void setAudioThresholds(float threshold1, float threshold2, float threshold3);
  public native float getSnr();
  public native float getRecentSustainedSnr(String device);
  public native float getCurrentSnr(String device);
  public native void requireAudioLevelEvents(int value);
  public native boolean isClipping();
  public native boolean isLosingData();

  public native void selectAudioConsumer(AudioConsumer consumer);
  public native void deselectAudioConsumer(AudioConsumer consumer);

  /**
   * Removes all bridged listeners first; when no listener was ever added, only super.finalize
   * runs.
   */
  @Override protected void finalize() throws Throwable {
    if (eventBridge_ != null) {
      eventBridge_.removeAllListeners();
    }
    super.finalize();
  }

  /**
   * Synchronized so concurrent first calls create and register exactly one bridge and adapter;
   * later calls only add to the bridge.
   */
  synchronized public void addAudioListener(IAudioListener listener) {
    if (eventBridge_ == null) {
      eventBridge_ = new JavaEventBridge();
      eventAdapter_ = new AudioListenerJavaAdapter(eventBridge_);
      addAudioListener_(eventAdapter_);
    }
    eventBridge_.addListener(listener);
  }

  /**
   * A no-op before any listener has been added; otherwise only the bridge's list changes, not the
   * native registration.
   */
  synchronized public void removeAudioListener(IAudioListener listener) {
    if (eventBridge_ == null) return;
    eventBridge_.removeListener(listener);
  }

  public native AudioConsumer getAudioRelay();

  /**
   * Both fields are null until the first addAudioListener call and are guarded by this object's
   * monitor.
   */
  private AudioListenerJavaAdapter eventAdapter_ = null;
  private JavaEventBridge eventBridge_ = null;

  private native void addAudioListener_(RefObject listener);
  private native void removeAudioListener_(RefObject listener);

}
