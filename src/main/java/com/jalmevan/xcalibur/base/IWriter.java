/*
 * Base type of the native character writers; it holds only its native reference.
 */
package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native character writer.
 */
public class IWriter extends RefObject {

    protected IWriter(long ref) {
        super(ref);
    }
}
