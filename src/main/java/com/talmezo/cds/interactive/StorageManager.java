package com.talmezo.cds.interactive;

/**
 * Native file store of recognizer resources and user data, the concrete IStorageManager.
 */
public class StorageManager extends IStorageManager {
    protected StorageManager(long nativeHandle) { super(nativeHandle); }

    /** A store kept in the given folder. */
    public StorageManager(String location) { super(StorageManager_(location)); }

    public static native long StorageManager_(String location);
}
