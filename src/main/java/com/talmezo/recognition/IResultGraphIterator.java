/*
 * Java handle to a native result-graph iterator; it has only a constructor.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IResultGraphIterator extends RefObject {

    protected IResultGraphIterator(long objHandle) {
        super(objHandle);
    }
}
