package com.jalmevan.xcalibur.base;

/**
 * Reads characters decoded with the given character set from a native byte stream.
 */
public class InputStreamReader extends IReader {

    public InputStreamReader(IInputStream in, CharSet charSet) {
        super(InputStreamReader_(in, charSet));
    }

    private static native long InputStreamReader_(IInputStream in, CharSet charSet);
}
