package com.jalmevan.xcalibur.itf;

/**
 * A native object allocated inside a loaded engine module; held like any other RefObject.
 */
public class DllObject extends RefObject {

    protected DllObject(long ref) {
        super(ref);
    }
}
