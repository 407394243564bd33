package com.jalmevan.xcalibur.bwi;

/**
 * Java handle to a native boundary detector trained on labelled documents.
 */
public class BoundaryDetector extends IBoundaryDetector {

    protected BoundaryDetector(long proxy) {
        super(proxy);
    }

    /**
     * The detector as an XML element that refers to its vocabulary by the given id.
     */
    public native String toXmlString(String vocabId);
}
