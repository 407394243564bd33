package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over extracted feature patterns.
 */
public class ExtractorIterator extends RefObject {

    protected ExtractorIterator(long proxy) {
        super(proxy);
    }
}
