/*
 * Java handle to a native confidence-graph iterator; it has only a constructor.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IConfidenceGraphIterator extends RefObject {

    protected IConfidenceGraphIterator(long objHandle) {
        super(objHandle);
    }
}
