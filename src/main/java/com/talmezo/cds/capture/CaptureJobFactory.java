package com.talmezo.cds.capture;

/**
 * Builds native capture jobs.
 */
public class CaptureJobFactory {
    /**
     * A new job whose recording the given actions store or upload.
     */
    public static native ICaptureJob constructJob(IAction[] actions);
}
