package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native descriptor of a recognizer: language, domain, model, flavor and version.
 */
public class IRecognizerDescriptor extends RefObject {
    protected IRecognizerDescriptor(long nativeHandle) { super(nativeHandle); }
}
