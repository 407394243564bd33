package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native vocabulary shared by the documents, detectors and tagger.
 */
public class IDetectorVocab extends RefObject {

    protected IDetectorVocab(long proxy) {
        super(proxy);
    }

    public native int getSize();

    public native int getMaxSize();
}
