package com.jalmevan.xcalibur.bwi;

/**
 * Loads the native library of this package, the one feature.Library loads.
 */
public class Library {

    public static void init() {
        com.jalmevan.xcalibur.feature.Library.init();
    }
}
