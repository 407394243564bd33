package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native character reader.
 */
public class IReader extends RefObject {

    protected IReader(long ref) {
        super(ref);
    }

    /**
     * The next character, or -1 at the end of the input.
     */
    public native int read();

    public native void close();
}
