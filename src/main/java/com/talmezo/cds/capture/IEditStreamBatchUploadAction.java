/*
 * Java handle onto a native batch upload action, with only a handle-taking constructor.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native batch upload action.
 */
public class IEditStreamBatchUploadAction extends RefObject {
    protected IEditStreamBatchUploadAction(long nativeHandle) { super(nativeHandle); }
}
