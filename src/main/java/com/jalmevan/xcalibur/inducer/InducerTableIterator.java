package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native iterator over the rows of an InducerTable.
 */
public class InducerTableIterator extends RefObject {

    protected InducerTableIterator(long proxy) {
        super(proxy);
    }
}
