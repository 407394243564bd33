package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native segmenter that cuts the speech segments out of an audio stream.
 */
public class IVoiceActivityDetectorStreamSegmenter extends RefObject {

    protected IVoiceActivityDetectorStreamSegmenter(long proxy) {
        super(proxy);
    }

    public native void setSensitivity(float sensitivity);

    /**
     * The time in ms after which a segment is closed.
     */
    public native void setTimeout(int timeoutMs);
}
