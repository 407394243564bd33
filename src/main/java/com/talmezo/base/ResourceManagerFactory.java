/*
 * Static native entry points that build resource managers, either with no arguments or rooted at a
 * given directory, read-only or not.
 */
package com.talmezo.base;

import com.jalmevan.xcalibur.itf.RefObject;

public final class ResourceManagerFactory extends RefObject {

    protected ResourceManagerFactory(long objHandle) {
        super(objHandle);
    }

    public static native IResourceManager construct();

    /**
     * A manager rooted at the given directory.
     */
    public static native IResourceManager construct(String rootDirectory, boolean readOnly);
}
