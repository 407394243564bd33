/*
 * Java handle onto a native remote storage action, with only a handle-taking constructor.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native remote storage action.
 */
public class IRemoteStorageAction extends RefObject {
    protected IRemoteStorageAction(long nativeHandle) { super(nativeHandle); }
}
