/*
 * Holds the login details for a server and delegates proxy settings to an IServerConnection built
 * by ServerConnectionFactory. The proxy getters and setters read and write the underlying
 * connection directly, not copies in this class. updatePassword replaces that connection and
 * copies the proxy state over, so callers that fetched getServerConnection earlier still hold the
 * old object.
 */
package com.talmezo.mobile;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ServerConnectionFactory;

public class MMServerConnection
{
    protected IServerConnection serverConnection;
    public final String server;
    public final String login;
    public final String location;
    public  String logServer;
    public  String password;

    public MMServerConnection(String server, String login, String password, String location)
    {
        this.server=server;
        this.login=login;
        this.password=password;
        this.location=location;
        serverConnection = ServerConnectionFactory.constructServerConnection(server, login, password, location);
    }

    /**
     * Linear search over the enum constants for the one whose value matches the connection's
     * scheme; an unmatched value falls back to mmAuthBasic.
     */
    public MMAuthentication getProxyAuthenticationScheme()
    {
        for (MMAuthentication authValue : MMAuthentication.values())
        {
            if (serverConnection.getProxyAuthScheme() == authValue.value) {
                return authValue;
            }
        }
        return MMAuthentication.mmAuthBasic;
    }

    public boolean getProxyAutoDetect()
    {

        return serverConnection.getProxyAutoDetect();
    }

    public String getProxyPassword()
    {
        return serverConnection.getProxyPassword();
    }

    public int getProxyPort()
    {
        return serverConnection.getProxyPort();
    }

    public String getProxyServer()
    {
        return serverConnection.getProxyServer();
    }

    public String getProxyUserName()
    {
        return serverConnection.getProxyUserName();
    }

    IServerConnection getServerConnection()
    {
        return serverConnection;
    }

    public void setProxyAuthenticationScheme(MMAuthentication scheme)
    {
        serverConnection.setProxyAuthScheme(scheme.value);
    }

    public void setProxyAutoDetect(boolean value)
    {
        serverConnection.setProxyAutoDetect(value);
    }

    public void setProxyPassword(String password)
    {
        serverConnection.setProxyPassword(password);
    }

    public void setProxyPort(int port)
    {
        serverConnection.setProxyPort(port);
    }

    public void setProxyServer(String server)
    {
        serverConnection.setProxyServer(server);
    }

    public void setProxyUserName(String userName)
    {
        serverConnection.setProxyUserName(userName);
    }

    @Override
    public String toString()
    {
        return (MMServerConnection.class.getName() + '@' +
                Integer.toHexString(hashCode()) + ": " +
                " login=" + login +
                "  location=" + location +
                "  server=+" + server);
    }

    public void updatePassword(String newPassword) {

        password = newPassword;

        // The old reference is kept so its proxy settings can still be read once the field points
        // to the new connection.
        IServerConnection oldConnection = serverConnection;
        // Read before the field is replaced; its toString result is passed to setGlobalCdsHome on
        // the new connection.
        RefObject oldCdsHome = serverConnection.getCdsHome();
        serverConnection = ServerConnectionFactory.constructServerConnection(server, login, password,location);
        // The CDS home and the proxy settings are copied from the old connection; anything else
        // set on it is not carried over.
        serverConnection.setGlobalCdsHome(oldCdsHome.toString());
        serverConnection.setProxyAutoDetect(oldConnection.getProxyAutoDetect());
        serverConnection.setProxyServer(oldConnection.getProxyServer());
        serverConnection.setProxyPort(oldConnection.getProxyPort());
        serverConnection.setProxyUserName(oldConnection.getProxyUserName());
        serverConnection.setProxyPassword(oldConnection.getProxyPassword());
        serverConnection.setProxyAuthScheme(oldConnection.getProxyAuthScheme());
    }
}
