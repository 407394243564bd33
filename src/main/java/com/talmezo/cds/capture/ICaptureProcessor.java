package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native processor of captured audio.
 */
public class ICaptureProcessor extends RefObject {
    protected ICaptureProcessor(long nativeHandle) { super(nativeHandle); }

    public native ICaptureRecorder getRecorder();

    /**
     * Loads a job's recorded audio from the stream; returns the number of bytes loaded.
     */
    public native int loadJobFromStream(ICaptureJob job, IInputStream stream, boolean replace);

    public native void setCurrentJob(ICaptureJob job);

    public native void abandonJob();
}
