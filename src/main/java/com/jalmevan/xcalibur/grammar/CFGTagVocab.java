package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native vocabulary of grammar tags.
 */
public class CFGTagVocab extends RefObject {

    protected CFGTagVocab(long proxy) {
        super(proxy);
    }
}
