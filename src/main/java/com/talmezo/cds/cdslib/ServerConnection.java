/*
 * Concrete server connection that can be built directly from a base endpoint and credentials. The
 * public constructor first calls the static native ServerConnection_ to create the native object.
 * It then passes the returned handle up through IServerConnection to RefObject. A subset of the
 * parent's native accessors is redeclared here, so those calls bind to this class's own native
 * implementations while the rest are inherited unchanged.
 */
package com.talmezo.cds.cdslib;

public class ServerConnection extends IServerConnection {
    protected ServerConnection(long nativeHandle) { super(nativeHandle); }

    /**
     * The native call is evaluated before the superclass constructor, so if creating the native
     * object throws, no handle is ever passed up the constructor chain.
     */
    public ServerConnection(String baseEndpoint, String account, String userName, String password) {
        super(ServerConnection_(baseEndpoint, account, userName, password));
    }
    public static native long ServerConnection_(String baseEndpoint, String account, String userName, String password);

    @Override
    public native String getAccount();
    @Override
    public native String getUserName();
    @Override
    public native String getPassword();
    @Override
    public native String getBaseEndpoint();
    @Override
    public native String getAuthorSetEndpoint();
    @Override
    public native String getJobControlEndpoint();
    @Override
    public native String getLiveJobControlEndpoint();
    @Override
    public native String getMediaEndpoint();
    @Override
    public native String getInteractiveDictationEndpoint();
    @Override
    public native String getAudioArchiveEndpoint();
    @Override
    public native String getUserManagerEndpoint();
    @Override
    public native String getSystemInfoEndpoint();
    @Override
    public native String getRemoteRecognizerServiceEndpoint();
    @Override
    public native CodeVersion getProxyCodeVersion();
    @Override
    public native void setAccount(String value);
    @Override
    public native void setUserName(String value);
    @Override
    public native void setPassword(String value);
    @Override
    public native void setBaseEndpoint(String value);
    @Override
    public native CodeVersion getServerCodeVersion(String service);
}
