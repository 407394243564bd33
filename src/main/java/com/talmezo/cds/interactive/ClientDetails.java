package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native description of the client program sent to a cloud recognizer.
 */
public class ClientDetails extends RefObject {
    protected ClientDetails(long nativeHandle) { super(nativeHandle); }
}
