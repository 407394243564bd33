/*
 * Stand-in for the legacy ASP.NET SignalR Java client (not served by any registry): only the
 * members the app calls, speaking the SignalR 2 hub protocol over HTTP and Java-WebSocket.
 */
package microsoft.aspnet.signalr.client;

/** Holds the loaded platform component; the User-Agent of every request names its OS. */
public class Platform {
    private static PlatformComponent component;

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        component = platformComponent;
    }

    public static String getUserAgent() {
        return "SignalR (lang=Java; os=" + (component == null ? "java" : component.getOSName()) + ")";
    }
}
