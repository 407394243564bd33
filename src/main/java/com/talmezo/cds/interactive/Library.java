package com.talmezo.cds.interactive;

/**
 * Module initializer of the native interactive client library, called once after the library is
 * loaded (see InitLibrary for the pattern).
 */
public class Library {
    public static native void init();
}
