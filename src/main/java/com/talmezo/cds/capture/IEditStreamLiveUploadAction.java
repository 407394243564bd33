/*
 * Java handle onto a native live upload action, with only a handle-taking constructor.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native live upload action.
 */
public class IEditStreamLiveUploadAction extends RefObject {
    protected IEditStreamLiveUploadAction(long nativeHandle) { super(nativeHandle); }
}
