/*
 * Java handle to a native confidence-graph generator; it has only a constructor.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IConfidenceGraphGenerator extends RefObject {

    protected IConfidenceGraphGenerator(long objHandle) {
        super(objHandle);
    }
}
