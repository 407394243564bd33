package com.jalmevan.xcalibur.base;

/**
 * A FileOutputStream writes data to a file, the twin of FileInputStream.
 */
public class FileOutputStream extends IOutputStream {

    protected FileOutputStream(long ptr) {
        super(ptr);
    }

    public FileOutputStream(String fname) {
        super(FileOutputStream_(fname));
    }

    private static native
            long FileOutputStream_(String fname);
}
