package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native annotation log entry of a session log.
 */
public class ResultAnnotationLog extends RefObject {
    protected ResultAnnotationLog(long nativeHandle) { super(nativeHandle); }
}
