package com.talmezo.cds.interactive;

/**
 * Native file store of recognizer resources and user data, the concrete IStorageManager.
 */
public class StorageManager extends IStorageManager {
    protected StorageManager(long nativeHandle) { super(nativeHandle); }
}
