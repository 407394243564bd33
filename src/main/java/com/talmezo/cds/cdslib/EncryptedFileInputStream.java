package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.base.IInputStream;

/**
 * Native stream that reads and decrypts a file encrypted with the given key and initialization
 * vector.
 */
public class EncryptedFileInputStream extends IInputStream {
    protected EncryptedFileInputStream(long nativeHandle) { super(nativeHandle); }

    public EncryptedFileInputStream(String path, String key, String initVector) {
        super(EncryptedFileInputStream_(path, key, initVector));
    }

    public static native long EncryptedFileInputStream_(String path, String key, String initVector);
}
