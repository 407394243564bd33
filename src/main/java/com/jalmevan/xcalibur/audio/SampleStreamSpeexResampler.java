/*
 * Input stream produced by a native resampler that converts a sample stream to a new rate through
 * the static resample call.
 */
package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;

public class SampleStreamSpeexResampler extends IInputStream {

    protected SampleStreamSpeexResampler(long objPtr) {
        super(objPtr);
    }

    public native static SampleStreamSpeexResampler resample(ISampleStream source, int newRate);
}
