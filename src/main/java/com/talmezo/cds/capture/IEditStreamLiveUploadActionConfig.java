package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native configuration of a live upload action.
 */
public class IEditStreamLiveUploadActionConfig extends RefObject {
    protected IEditStreamLiveUploadActionConfig(long nativeHandle) { super(nativeHandle); }
}
