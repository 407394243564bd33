package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native renderer of concepts.
 */
public class GenericConceptRenderer extends RefObject {

    protected GenericConceptRenderer(long proxy) {
        super(proxy);
    }
}
