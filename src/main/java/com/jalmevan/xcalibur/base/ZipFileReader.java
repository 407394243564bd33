package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class ZipFileReader extends RefObject {

    protected ZipFileReader(long objHandle) {
        super(objHandle);
    }
}
