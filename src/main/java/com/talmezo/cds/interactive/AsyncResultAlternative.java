package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native alternative of an AsyncResult: text, confidence and the field it was recognized in.
 */
public class AsyncResultAlternative extends RefObject {
    protected AsyncResultAlternative(long nativeHandle) { super(nativeHandle); }

    public native String getText();

    public native float getConfidence();

    /** JSON with the grammar's tags, e.g. commandId. */
    public native String getDetail();

    public native String getFieldId();

    public native String getFieldType();
}
