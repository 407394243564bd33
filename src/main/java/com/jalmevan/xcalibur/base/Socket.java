/*
 * Native client socket created only through the static factories, either from a numeric IPv4
 * address or from a host name. Its traffic is read and written through the IInputStream and
 * IOutputStream it returns.
 */
package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class Socket extends RefObject {

    private Socket( long ref ) {
        super( ref );
    }
    
    static public native Socket constructIPv4( int address, int port );

    static public native Socket constructSocket( String hostName, int port );
    
    public native void       close();
    
    public native int        getInetAddressIPv4();
    
    public native int        getLocalPort();
    
    public native boolean    getReuseAddr();
    
    public native void       setReuseAddr( boolean on );
    
    public native IOutputStream  getOutputStream();
    
    public native IInputStream   getInputStream();
}
