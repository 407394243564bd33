package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;

/**
 * Java handle to a native sample stream that reads WAV data from an input stream, from the given
 * byte offset on.
 */
public class WavStream2SampleStream extends ISampleStream {

    protected WavStream2SampleStream(long proxy) {
        super(proxy);
    }

    public static native WavStream2SampleStream construct(IInputStream in, int offset);
}
