package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native token sequence of a partial result.
 */
public class PartialResultTokenSequence extends RefObject {

    protected PartialResultTokenSequence(long proxy) {
        super(proxy);
    }
}
