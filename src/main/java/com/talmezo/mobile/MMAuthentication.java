package com.talmezo.mobile;

/**
 * Proxy authentication schemes; value is the scheme number the native server connection holds.
 */
public enum MMAuthentication {
    mmAuthBasic(0),
    mmAuthDigest(1),
    mmAuthNtlm(2);

    public final int value;

    MMAuthentication(int value) {
        this.value = value;
    }
}
