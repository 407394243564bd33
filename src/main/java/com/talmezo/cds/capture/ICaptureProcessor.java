package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native processor of captured audio.
 */
public class ICaptureProcessor extends RefObject {
    protected ICaptureProcessor(long nativeHandle) { super(nativeHandle); }
}
