package com.jalmevan.xcalibur.base;

/**
 * Reads the characters of a string through the native reader interface.
 */
public class StringReader extends IReader {

    public StringReader(String s) {
        super(StringReader_(s));
    }

    private static native long StringReader_(String s);
}
