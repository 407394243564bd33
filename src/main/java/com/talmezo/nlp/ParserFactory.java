/*
 * Holder of the static native call that creates IParser instances.
 */
package com.talmezo.nlp;

import com.jalmevan.xcalibur.itf.RefObject;

public final class ParserFactory extends RefObject {

    protected ParserFactory(long objHandle) {
        super(objHandle);
    }

    public static native IParser construct();
}
