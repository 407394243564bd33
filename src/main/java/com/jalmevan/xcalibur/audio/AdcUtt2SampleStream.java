package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

/**
 * Java handle to a native sample stream that reads an AdcUtt.
 */
public class AdcUtt2SampleStream extends ISampleStream {

    protected AdcUtt2SampleStream(long proxy) {
        super(proxy);
    }

    public AdcUtt2SampleStream(AdcUtt utt) {
        super(AdcUtt2SampleStream_(utt));
    }

    private static native long AdcUtt2SampleStream_(AdcUtt utt);
}
