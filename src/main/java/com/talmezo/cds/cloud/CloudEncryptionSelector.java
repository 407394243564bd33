package com.talmezo.cds.cloud;

/**
 * Selects the encryption of the native cloud connections.
 */
public class CloudEncryptionSelector {
    /**
     * The CA certificate file that server certificates are checked against.
     */
    public static native void setCaCertificatePath(String path);
}
