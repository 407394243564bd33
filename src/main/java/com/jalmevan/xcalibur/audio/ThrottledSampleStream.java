/*
 * Sample stream wrapping another stream with a multiplier applied by the native throttle. The
 * public constructor creates the native object and hands its pointer to the superclass. The native
 * methods expose availability, recording control, frame skipping, buffer flushing and timing.
 */
package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

public class ThrottledSampleStream extends ISampleStream {

    protected ThrottledSampleStream(long objPtr) {
        super(objPtr);
    }

    public ThrottledSampleStream(ISampleStream inputStream, double multiplier) {
        super(ThrottledSampleStream_(inputStream, multiplier));
    }

    public static native long ThrottledSampleStream_(ISampleStream inputStream, double multiplier);

    public native int available();

    public native void close();

    public native void flushBuffer(boolean perhaps);

    public native int getFrameRate();

    public native long getStartTime();

    public native boolean isActive();

    public native int skipFrames(int frameN);

    public native void startRecording();

    public native int stopRecording();
}
