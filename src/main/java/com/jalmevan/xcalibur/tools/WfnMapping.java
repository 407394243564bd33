package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native mapping of a written-form normaliser.
 */
public class WfnMapping extends RefObject {

    protected WfnMapping(long proxy) {
        super(proxy);
    }
}
