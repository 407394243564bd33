package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;

/**
 * Java handle to a native sample stream that decodes Opus from an input stream.
 */
public class OpusInputStream2SampleStream extends ISampleStream {

    protected OpusInputStream2SampleStream(long proxy) {
        super(proxy);
    }

    public static native OpusInputStream2SampleStream construct(IInputStream in);
}
