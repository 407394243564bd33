package com.talmezo.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native resource manager that locates recognizer resources.
 */
public class IResourceManager extends RefObject {

    protected IResourceManager(long objHandle) {
        super(objHandle);
    }
}
