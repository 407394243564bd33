package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native audio recorder.
 */
public class IRecorder extends RefObject {

    protected IRecorder(long objHandle) {
        super(objHandle);
    }

    /**
     * Starts or resumes recording; the returned stream delivers the recorded samples.
     */
    public native ISampleStream resume();

    public native void suspend();
}
