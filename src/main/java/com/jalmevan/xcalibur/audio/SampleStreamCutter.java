package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

/**
 * Java handle to a native sample stream that cuts the frames from startFrame up to endFrame out
 * of another stream.
 */
public class SampleStreamCutter extends ISampleStream {

    protected SampleStreamCutter(long proxy) {
        super(proxy);
    }

    public static native SampleStreamCutter construct(ISampleStream source, int startFrame, int endFrame);
}
