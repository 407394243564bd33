/*
 * Static native entry points that build recorders for a sample rate and channel layout; the longer
 * form also picks the device and buffer length.
 */
package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public final class RecorderFactory extends RefObject {

    protected RecorderFactory(long objHandle) {
        super(objHandle);
    }

    public static native IRecorder construct(int sampleRate, boolean stereo);

    /**
     * device -1 is the default recording device.
     */
    public static native IRecorder construct(int sampleRate, int device, int bufferMs, boolean stereo);
}
