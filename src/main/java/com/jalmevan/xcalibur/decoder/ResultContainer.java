package com.jalmevan.xcalibur.decoder;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native container of a decoding result.
 */
public class ResultContainer extends RefObject {

    protected ResultContainer(long proxy) {
        super(proxy);
    }
}
