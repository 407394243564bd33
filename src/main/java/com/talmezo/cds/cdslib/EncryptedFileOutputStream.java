package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.base.IOutputStream;

/**
 * Native stream that encrypts what is written with the given key and initialization vector into a
 * file.
 */
public class EncryptedFileOutputStream extends IOutputStream {
    protected EncryptedFileOutputStream(long nativeHandle) { super(nativeHandle); }

    public EncryptedFileOutputStream(String path, String key, String initVector) {
        super(EncryptedFileOutputStream_(path, key, initVector, 0));
    }

    /**
     * @param mode passed to the native stream as is; the caches write with 1
     */
    public EncryptedFileOutputStream(String path, String key, String initVector, int mode) {
        super(EncryptedFileOutputStream_(path, key, initVector, mode));
    }

    public static native long EncryptedFileOutputStream_(String path, String key, String initVector, int mode);
}
