package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native patient information of a capture job.
 */
public class IPatientInfo extends RefObject {
    protected IPatientInfo(long nativeHandle) { super(nativeHandle); }
}
