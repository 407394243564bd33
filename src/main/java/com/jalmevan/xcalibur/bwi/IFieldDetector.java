package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native detector of one field, between its begin and end labels.
 */
public class IFieldDetector extends RefObject {

    protected IFieldDetector(long proxy) {
        super(proxy);
    }

    public native IDetectorVocab getVocab();

    public native void replaceVocab(IDetectorVocab vocab);
}
