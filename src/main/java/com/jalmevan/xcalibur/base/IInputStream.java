package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native byte input stream. Closed by close(), so that it fits try-with-resources.
 */
public class IInputStream extends RefObject implements AutoCloseable {

    protected IInputStream(long ref) {
        super(ref);
    }

    /**
     * Reads up to maxLength bytes; a shorter array means the end of the stream was reached.
     */
    public native byte[] read(int maxLength);

    @Override
    public native void close();
}
