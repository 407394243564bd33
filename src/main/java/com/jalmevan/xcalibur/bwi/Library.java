package com.jalmevan.xcalibur.bwi;

/**
 * Loads the native library of this package.
 */
public class Library {

    private static boolean loaded_ = false;

    public static synchronized void init() {
        if (!loaded_) {
            System.loadLibrary("xcalibur");
            loaded_ = true;
        }
    }
}
