package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native configuration of a batch upload action.
 */
public class IEditStreamBatchUploadActionConfig extends RefObject {
    protected IEditStreamBatchUploadActionConfig(long nativeHandle) { super(nativeHandle); }
}
