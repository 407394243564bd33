package com.jalmevan.xcalibur.base;

public class MemoryInputStream extends IInputStream {

    protected MemoryInputStream(long objHandle) {
        super(objHandle);
    }
}
