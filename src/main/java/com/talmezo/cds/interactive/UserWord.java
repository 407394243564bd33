package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native word of the user's vocabulary.
 */
public class UserWord extends RefObject {
    protected UserWord(long nativeHandle) { super(nativeHandle); }
}
