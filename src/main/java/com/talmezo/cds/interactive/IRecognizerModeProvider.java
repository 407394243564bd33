package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native provider of recognizer modes.
 */
public class IRecognizerModeProvider extends RefObject {
    protected IRecognizerModeProvider(long nativeHandle) { super(nativeHandle); }

    /** Starts downloading the named recognizer into the file store; returns the download task id. */
    public native String downloadRecognizer(String recognizerName, String userName, String password);

    /** Progress of a download task, 0 to 1. */
    public native float getDownloadProgress(String taskId);

    public native void cancelDownload(String taskId);
}
