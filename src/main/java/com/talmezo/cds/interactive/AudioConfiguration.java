package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native audio settings shared by the local and cloud recognizer configurations.
 */
public class AudioConfiguration extends RefObject {
    protected AudioConfiguration(long nativeHandle) { super(nativeHandle); }

    public native void setRecordingStrategy(int recordingStrategy);
}
