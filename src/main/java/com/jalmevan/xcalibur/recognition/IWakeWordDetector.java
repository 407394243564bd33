package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native wake-word detector.
 */
public class IWakeWordDetector extends RefObject {

    protected IWakeWordDetector(long proxy) {
        super(proxy);
    }
}
