package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native reader of the entries of a zip (or jar) file.
 */
public class ZipFileReader extends RefObject {

    public ZipFileReader(String fileName) {
        super(ZipFileReader_(fileName));
    }

    private static native long ZipFileReader_(String fileName);

    public native IInputStream getInputStream(String entryName);

    public native void close();
}
