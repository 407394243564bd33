/*
 * Java wrapper for a natively implemented voice-activity stream segmenter. It passes a native
 * object pointer to the superclass, and its native getters and setters read and change batch size,
 * padding in milliseconds, a percentile, and a window frame count.
 */
package com.jalmevan.xcalibur.audio;

public class AudioStreamSegmenterFeatureClassifier extends IVoiceActivityDetectorStreamSegmenter {

    protected AudioStreamSegmenterFeatureClassifier(long objPtr) {
        super(objPtr);
    }

    public native int getBatchSize();

    public native int getPaddingMs();

    public native float getPercentile();

    public native int getWindowFrameN();

    public native void setBatchSize(int batchSize);

    public native void setPaddingMs(int paddingMs);

    public native void setPercentile(float p);

    public native void setWindowFrameN(int windowN);
}
