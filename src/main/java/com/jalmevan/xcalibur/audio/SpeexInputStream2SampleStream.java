package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;

/**
 * Java handle to a native sample stream that decodes Speex from an input stream.
 */
public class SpeexInputStream2SampleStream extends ISampleStream {

    protected SpeexInputStream2SampleStream(long proxy) {
        super(proxy);
    }

    public SpeexInputStream2SampleStream(IInputStream in) {
        super(SpeexInputStream2SampleStream_(in));
    }

    private static native long SpeexInputStream2SampleStream_(IInputStream in);
}
