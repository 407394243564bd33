package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native detector of one boundary label.
 */
public class IBoundaryDetector extends RefObject {

    protected IBoundaryDetector(long proxy) {
        super(proxy);
    }

    /**
     * The label this detector finds.
     */
    public native String getName();

    /**
     * The boundaries found in the document with at least the given confidence.
     */
    public native IBoundary[] getMatches(IDocument doc, float threshold);

    public native IDetectorVocab getVocab();

    public native void replaceVocab(IDetectorVocab vocab);
}
