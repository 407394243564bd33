/*
 * Java handle to a native result token; it has only a constructor.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class ResultToken extends RefObject {

    protected ResultToken(long objHandle) {
        super(objHandle);
    }
}
