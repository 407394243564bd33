package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native filter that selects label items.
 */
public class LabelFilter extends RefObject {

    protected LabelFilter(long proxy) {
        super(proxy);
    }
}
