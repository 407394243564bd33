/*
 * Static factory that builds a connection from a base endpoint and credentials and returns it
 * typed as IServerConnection; the private constructor keeps other Java classes from creating an
 * instance.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;

@Pinvoke(isStatic=true)
public final class ServerConnectionFactory extends RefObject {
    private ServerConnectionFactory(long nativeHandle) { super(nativeHandle); }

    public static native IServerConnection constructServerConnection(String baseEndpoint, String account, String userName, String password);
}
