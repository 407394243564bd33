package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native provider of recognizer modes.
 */
public class IRecognizerModeProvider extends RefObject {
    protected IRecognizerModeProvider(long nativeHandle) { super(nativeHandle); }
}
