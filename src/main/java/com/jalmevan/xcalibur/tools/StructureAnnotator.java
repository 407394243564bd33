package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native annotator of document structure.
 */
public class StructureAnnotator extends RefObject {

    protected StructureAnnotator(long proxy) {
        super(proxy);
    }
}
