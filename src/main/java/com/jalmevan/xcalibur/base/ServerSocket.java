/*
 * Native listening socket whose instances come only from the static construct factories; accept
 * hands back a connected Socket.
 */
package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class ServerSocket extends RefObject {
    private ServerSocket( long ref) {
        super( ref );
    }

    static public ServerSocket construct( int port ) {
        // Address reuse stays off unless it is asked for.
        return construct( port, false );
    }
    static public native ServerSocket construct( int port, boolean reuse );
    
    public native int        getLocalPort();
    public native int        getInetAddressIPv4();
    public native void       close();
    public native Socket     accept();
    public native boolean    getReuseAddr();
    public native void       setReuseAddr(boolean on);
}
