/*
 * Exposes the settings of a server connection as native getters and setters, backed by the handle
 * given to the RefObject superclass. The getters cover account credentials, a set of service
 * endpoints, proxy settings and redirect flags. Only some of these have setters here, so of the
 * endpoints only the base endpoint can be set through this type. The only constructor is protected
 * and takes an existing native handle, so Java code gets instances from a subclass such as
 * ServerConnection or from ServerConnectionFactory.constructServerConnection.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

public class IServerConnection extends RefObject {
    protected IServerConnection(long nativeHandle) { super(nativeHandle); }

    public native ObjectId getCdsHome();
    public native String getAccount();
    public native String getUserName();
    public native String getPassword();
    public native String getBaseEndpoint();
    public native String getCloudRegistryServiceEndpoint();
    public native String getAuthorSetEndpoint();
    public native String getJobControlEndpoint();
    public native String getLiveJobControlEndpoint();
    public native String getMediaEndpoint();
    public native String getInteractiveDictationEndpoint();
    public native String getAudioArchiveEndpoint();
    public native String getUserManagerEndpoint();
    public native String getSystemInfoEndpoint();
    public native String getRedirectedEndpoint();
    public native String getRecognizerResourcesEndpoint();
    public native String getRemoteRecognizerServiceEndpoint();
    public native int getProxyAuthScheme();
    public native String getProxyUserName();
    public native String getProxyPassword();
    public native String getProxyServer();
    public native int getProxyPort();
    public native boolean getProxyAutoDetect();
    public native CodeVersion getProxyCodeVersion();
    public native boolean isServerRedirecting();
    public native boolean getCdsRedirectEnabled();

    /**
     * The home is read back through getCdsHome as an ObjectId but set here from a String, with
     * separate setters for a session scope and a global scope.
     */
    public native void setSessionCdsHome(String value);

    public native void setGlobalCdsHome(String value);

    public native void setAccount(String value);

    public native void setUserName(String value);

    public native void setPassword(String value);

    public native void setBaseEndpoint(String value);

    public native void setProxyAuthScheme(int value);

    public native void setProxyUserName(String value);

    public native void setProxyPassword(String value);

    public native void setProxyServer(String value);

    public native void setProxyPort(int value);

    public native void setProxyAutoDetect(boolean value);

    public native void setCdsRedirectEnabled(boolean value);

    /**
     * Takes a service name and returns that service's CodeVersion, unlike getProxyCodeVersion,
     * which takes no argument.
     */
    public native CodeVersion getServerCodeVersion(String service);
}
