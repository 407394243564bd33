/*
 * Opens a file as a native input stream, either through its constructors or through a native
 * static factory; verbose is false unless it is given.
 */
package com.jalmevan.xcalibur.base;

/**
 * A FileInputStream can be used to read data from a file.
 */
public class FileInputStream extends IInputStream {

    protected FileInputStream(long ptr) {
        super(ptr);
    }

    public FileInputStream(String fname) {
        super(FileInputStream_(fname, false));
    }

    public FileInputStream(String fname, boolean verbose) {
        super(FileInputStream_(fname, verbose));
    }

    private static native
            long FileInputStream_(String fname, boolean verbose);

    /**
     * Forwards to the native factory with verbose set to false.
     */
    public static FileInputStream construct(String fname) {
        return construct(fname, false);
    }

    public static native
            FileInputStream construct(String fname, boolean verbose);
}
