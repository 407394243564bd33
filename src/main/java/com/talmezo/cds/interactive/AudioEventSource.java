/*
 * Records and plays audio through a native device object, handing recorded audio back as
 * ISampleStream instances. Construction passes bit depth, channel count, sample rate and an
 * immersion level to the static native AudioEventSource_, which returns the handle kept by the
 * superclass. Recording runs from startRecording to stopRecording. releaseRecordingDevice, setVad
 * and setPadding adjust the device and its stream around that. RecordingMode supplies the int
 * codes for recording modes; AsyncRecognizer, for example, passes NAIVE_PUSH_TO_TALK's code as its
 * default.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.IVoiceActivityDetector;

public class AudioEventSource extends IAudioEventSource {
    /**
     * Native calls take the explicit int code returned by intValue rather than the enum; for
     * example, PADDING_PUSH_TO_TALK gives 1.
     */
    public enum RecordingMode {
        NAIVE_PUSH_TO_TALK(0),
        PADDING_PUSH_TO_TALK(1),
        OPEN_MIC(2);

        private final int value_;
        RecordingMode(int value) { this.value_ = value; }
        public int intValue() { return value_; }
    }

    protected AudioEventSource(long nativeHandle) { super(nativeHandle); }
    /**
     * Passes an empty device name and a null logger to the native factory; the five-argument form
     * below supplies its own device name but still passes no logger.
     */
    public AudioEventSource(int bitsPerSample, int channelCount, int sampleRate, int immersionLevel) { super(AudioEventSource_(bitsPerSample, channelCount, sampleRate, immersionLevel, "", null)); }
    public AudioEventSource(int bitsPerSample, int channelCount, int sampleRate, int immersionLevel, String deviceName) { super(AudioEventSource_(bitsPerSample, channelCount, sampleRate, immersionLevel, deviceName, null)); }
    public static native long AudioEventSource_(int bitsPerSample, int channelCount, int sampleRate, int immersionLevel, String deviceName, IResultAnnotationLogger logger);

    public native ISampleStream startRecording(boolean isDefault);
    public ISampleStream startRecording() { return startRecording(true); }
    public native void stopRecording();
    public native void releaseRecordingDevice();
    @Override
    public native void startPlayback(ISampleStream stream);
    @Override
    public native void stopPlayback();
    public native void setVad(IVoiceActivityDetector vad);
    @Override
    public native int getDeviceState();
    /**
     * Returns exactly what getDeviceState returns; no separate logical state is kept on the Java
     * side.
     */
    public int getLogicalState() { return getDeviceState(); }
    @Override
    public native IInputStream connectAudioStream(IInputStream value);
    public native void setPadding(int valuePaddingBegin, int valuePaddingEnd);
    public native long getCurrentPlaybackTime();
}
