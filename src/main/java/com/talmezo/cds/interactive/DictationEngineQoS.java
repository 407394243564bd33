package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native quality-of-service figures of a dictation engine.
 */
public class DictationEngineQoS extends RefObject {
    protected DictationEngineQoS(long nativeHandle) { super(nativeHandle); }
}
