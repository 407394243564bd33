/*
 * Stand-in for the legacy ASP.NET SignalR Java client (not served by any registry): only the
 * members the app calls, speaking the SignalR 2 hub protocol over HTTP and Java-WebSocket.
 */
package microsoft.aspnet.signalr.client;

/** What the client needs to know of the platform it runs on. */
public interface PlatformComponent {
    String getOSName();
}
