/*
 * Native logger built by construct over a source stream; it skips frames and extracts frame ranges
 * as new streams.
 */
package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class DsrStreamLogger extends RefObject {

    protected DsrStreamLogger(long objHandle) {
        super(objHandle);
    }

    public static native DsrStreamLogger construct(IDsrStream src);

    public native int skipFrames(int maxFrames);

    public native IDsrStream extract(int startFrame, int endFrame);
}
