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

    /**
     * The flags go to the native stream as they are; the programs that save audio pass 1.
     */
    public FileOutputStream(String fname, int flags) {
        super(FileOutputStream_(fname, flags));
    }

    private static native
            long FileOutputStream_(String fname);

    private static native
            long FileOutputStream_(String fname, int flags);
}
