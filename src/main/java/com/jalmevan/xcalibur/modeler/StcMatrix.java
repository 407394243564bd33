package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native semi-tied covariance transform matrix.
 */
public class StcMatrix extends RefObject {

    protected StcMatrix(long proxy) {
        super(proxy);
    }
}
