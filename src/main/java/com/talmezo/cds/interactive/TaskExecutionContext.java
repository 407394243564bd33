package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native context a recognizer task runs in.
 */
public class TaskExecutionContext extends RefObject {
    protected TaskExecutionContext(long nativeHandle) { super(nativeHandle); }
}
