package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.audio.IVoiceActivityDetectorStreamSegmenter;

/**
 * Java handle to a native segmenter that opens segments on a wake word.
 */
public class AudioStreamSegmenterWakeWord extends IVoiceActivityDetectorStreamSegmenter {

    protected AudioStreamSegmenterWakeWord(long proxy) {
        super(proxy);
    }

    /**
     * Audio decoded at a time by the wake-word detector.
     */
    public native void setDecodeMs(int ms);

    public native void setAttackMs(int ms);

    /**
     * Expected duration of a wake word.
     */
    public native void setWakeDurationMs(int ms);

    /**
     * Audio fed to the detector before it reports wake words.
     */
    public native void setWarmupWakeWordDetectorMs(int ms);

    /**
     * Audio discarded at the start of the stream.
     */
    public native void setDiscardMs(int ms);
}
