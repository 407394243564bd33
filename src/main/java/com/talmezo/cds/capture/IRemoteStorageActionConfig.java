package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native configuration of a remote storage action.
 */
public class IRemoteStorageActionConfig extends RefObject {
    protected IRemoteStorageActionConfig(long nativeHandle) { super(nativeHandle); }
}
