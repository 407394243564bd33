package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native filter that aligns recognised text to a reference text.
 */
public class TextAlignFilter extends RefObject {

    protected TextAlignFilter(long proxy) {
        super(proxy);
    }
}
