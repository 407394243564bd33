package com.jalmevan.xcalibur.base;

public class StringReader extends IReader {

    protected StringReader(long objHandle) {
        super(objHandle);
    }
}
