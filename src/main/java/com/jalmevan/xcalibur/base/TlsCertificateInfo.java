package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class TlsCertificateInfo extends RefObject {

    protected TlsCertificateInfo(long objHandle) {
        super(objHandle);
    }
}
