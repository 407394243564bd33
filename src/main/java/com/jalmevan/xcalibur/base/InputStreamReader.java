package com.jalmevan.xcalibur.base;

public class InputStreamReader extends IReader {

    protected InputStreamReader(long objHandle) {
        super(objHandle);
    }
}
