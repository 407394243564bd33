package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native description of a server's TLS certificate.
 */
public class TlsCertificateInfo extends RefObject {

    protected TlsCertificateInfo(long ref) {
        super(ref);
    }
}
