package com.jalmevan.xcalibur.feature;

/**
 * Loads the native library of this package; loading it again does nothing.
 */
public class Library {

    public static void init() {
        System.loadLibrary("xcalibur");
    }
}
