package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

/**
 * Reads sample streams into AdcUtts, in the native engine.
 */
public class SampleStream2AdcUtt {

    /**
     * Reads the stream to its end into one utterance.
     */
    public static native AdcUtt getCompleteAdcUtt(ISampleStream stream);
}
