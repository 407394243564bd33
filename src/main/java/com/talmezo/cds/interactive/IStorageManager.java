package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native file store of recognizer resources and user data.
 */
public class IStorageManager extends RefObject {
    protected IStorageManager(long nativeHandle) { super(nativeHandle); }
}
