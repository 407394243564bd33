package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native segment of submitted audio.
 */
public class AudioSegment extends RefObject {
    /**
     * Passed to native code as intValue().
     */
    public enum EncodedAudioFormat {
        ENCODEDAUDIOFORMAT_OPUS(0);

        private final int value_;
        EncodedAudioFormat(int value) { this.value_ = value; }
        public int intValue() { return value_; }
    }

    protected AudioSegment(long nativeHandle) { super(nativeHandle); }
}
