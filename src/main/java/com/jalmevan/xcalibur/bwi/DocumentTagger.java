package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native tagger of document tokens.
 */
public class DocumentTagger extends RefObject {

    protected DocumentTagger(long proxy) {
        super(proxy);
    }

    /**
     * Switches the tagger to the given vocabulary.
     */
    public native void replaceVocab(IDetectorVocab vocab);
}
