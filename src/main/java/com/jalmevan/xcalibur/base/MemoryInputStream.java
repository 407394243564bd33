package com.jalmevan.xcalibur.base;

/**
 * A native input stream that reads from a copy of the given bytes.
 */
public class MemoryInputStream extends IInputStream {

    public MemoryInputStream(byte[] data) {
        super(MemoryInputStream_(data));
    }

    private static native long MemoryInputStream_(byte[] data);
}
