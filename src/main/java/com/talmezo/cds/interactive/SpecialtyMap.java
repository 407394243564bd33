package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native map of the CDS specialties to their display names and recognizer domains.
 */
public class SpecialtyMap extends RefObject {
    protected SpecialtyMap(long nativeHandle) { super(nativeHandle); }

    public static native SpecialtyMap getMap(String path);

    public native String[] getKeys();

    public native String getDisplay(String key);

    public native String getDomain(String key);
}
