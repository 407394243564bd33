package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native result of a recognizer registry query.
 */
public class RegistryQueryResult extends RefObject {
    protected RegistryQueryResult(long nativeHandle) { super(nativeHandle); }
}
