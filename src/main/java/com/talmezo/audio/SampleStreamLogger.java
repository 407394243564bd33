package com.talmezo.audio;

/**
 * A sample stream that keeps what it delivered, so that parts of it can be extracted again.
 */
public class SampleStreamLogger extends ISampleStream {

    protected SampleStreamLogger(long objHandle) {
        super(objHandle);
    }

    public native ISampleStream extract(long startTime, long endTime);
}
