package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native descriptor of a recognizer in the registry.
 */
public class RecognizerDesc extends RefObject {
    protected RecognizerDesc(long nativeHandle) { super(nativeHandle); }
}
