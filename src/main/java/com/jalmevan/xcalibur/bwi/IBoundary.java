package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native boundary found in a document: a label at a token position.
 */
public class IBoundary extends RefObject {

    protected IBoundary(long proxy) {
        super(proxy);
    }

    public native String getName();

    public native int getPosition();

    public native float getConfidence();
}
