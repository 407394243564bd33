package com.talmezo.mobile;

import com.jalmevan.xcalibur.base.TlsCertificateInfo;

/**
 * The TLS certificate an audio relay connection is checked against.
 */
public class MMTlsCertificateInfo {
    public TlsCertificateInfo mCertificateInfo;

    public MMTlsCertificateInfo(TlsCertificateInfo certificateInfo) {
        this.mCertificateInfo = certificateInfo;
    }
}
