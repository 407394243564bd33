package com.talmezo.dom;

/**
 * The native XML framework of the speech toolkit; initialize() runs once after the native
 * libraries are loaded.
 */
public final class XmlFramework {
    private XmlFramework() {
    }

    public static native void initialize();
}
