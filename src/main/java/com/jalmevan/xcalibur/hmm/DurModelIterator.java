package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over a duration model map.
 */
public class DurModelIterator extends RefObject {

    protected DurModelIterator(long proxy) {
        super(proxy);
    }
}
