package com.jalmevan.xcalibur.bwi;

/**
 * Java handle to a native field detector trained on labelled documents.
 */
public class FieldDetector extends IFieldDetector {

    protected FieldDetector(long proxy) {
        super(proxy);
    }

    /**
     * The detector as an XML element that refers to its vocabulary by the given id.
     */
    public native String toXmlString(String vocabId);
}
