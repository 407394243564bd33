/*
 * Stand-in for the legacy ASP.NET SignalR Java client (not served by any registry): only the
 * members the app calls, speaking the SignalR 2 hub protocol over HTTP and Java-WebSocket.
 */
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
