/*
 * Base of the native output streams; being AutoCloseable, it works in try-with-resources, and
 * StreamTools.feed writes chunks to it, then flushes once.
 */
package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native byte output stream.
 */
public class IOutputStream extends RefObject implements AutoCloseable {

    protected IOutputStream(long ref) {
        super(ref);
    }

    public native void write(byte[] data);

    public native void flush();

    @Override
    public native void close();
}
