package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class ResourceLocator extends RefObject {

    protected ResourceLocator(long objHandle) {
        super(objHandle);
    }
}
