package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.IVoiceActivityDetector;

/**
 * Java handle to a native voice activity detector driven by a stream segmenter.
 */
public abstract class VoiceActivityDetectorStreamFramework extends IVoiceActivityDetector {

    protected VoiceActivityDetectorStreamFramework(long proxy) {
        super(proxy);
    }

    public native IVoiceActivityDetectorStreamSegmenter getSegmenter();
}
