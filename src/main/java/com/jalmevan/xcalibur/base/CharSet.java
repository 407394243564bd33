package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native character set used to decode and encode text streams.
 */
public class CharSet extends RefObject {

    protected CharSet(long ref) {
        super(ref);
    }
}
