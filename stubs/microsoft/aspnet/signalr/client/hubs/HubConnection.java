/*
 * Stand-in for the legacy ASP.NET SignalR Java client (not served by any registry): only the
 * members the app calls, speaking the SignalR 2 hub protocol over HTTP and Java-WebSocket.
 */
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection to the hubs of one server. start() negotiates (GET negotiate), opens the
 * transport (connect) and confirms it (GET start) on its own thread. Hub calls go out as
 * {"H","M","A","I"}; replies {"I","R"|"E"} complete the call's future, and server calls
 * {"M":[{"H","M","A"}]} reach the methods subscribed on the hub's proxy.
 */
public class HubConnection {
    private static final String PROTOCOL = "1.5";

    private final String url;
    private final String queryString;
    private final Logger logger;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, HubProxy> proxies = new HashMap<>();
    private final Map<String, SignalRFuture<JsonElement>> pendingCalls = new ConcurrentHashMap<>();
    private final AtomicInteger callId = new AtomicInteger();
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private String connectionId;
    private ClientTransport transport;
    private Runnable onClosed;
    private Runnable onConnected;
    private ErrorCallback onError;

    /**
     * @param useDefaultUrl appends "signalr/" to the URL, the path the server maps its hubs at
     */
    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String base = url.endsWith("/") ? url : url + "/";
        this.url = useDefaultUrl ? base + "signalr/" : base;
        this.queryString = queryString == null ? "" : queryString;
        this.logger = logger;
    }

    /** Null until start() has negotiated. */
    public String getConnectionId() {
        return connectionId;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public ConnectionState getState() {
        return state;
    }

    /** Proxies must be created before start(), as the server learns the hub names then. */
    public HubProxy createHubProxy(String hubName) {
        // Nothing here refuses a proxy once the connection has started, unlike the library's
        // client, which throws when the connection is not disconnected; a proxy created later is
        // simply left out of the hub list the server was sent.
        return proxies.computeIfAbsent(hubName.toLowerCase(Locale.US), name -> new HubProxy(this, hubName));
    }

    public void closed(Runnable handler) {
        onClosed = handler;
    }

    /** Runs once the connection is started; at once if it already is. */
    public void connected(Runnable handler) {
        onConnected = handler;
        if (state == ConnectionState.Connected) handler.run();
    }

    public void error(ErrorCallback handler) {
        onError = handler;
    }

    public SignalRFuture<Void> start(ClientTransport clientTransport) {
        SignalRFuture<Void> started = new SignalRFuture<>();
        transport = clientTransport;
        state = ConnectionState.Connecting;
        Thread starter = new Thread(() -> {
            try {
                String connectionData = connectionData();
                String negotiate = ClientTransport.request("GET", url + "negotiate?clientProtocol=" + PROTOCOL
                        + "&connectionData=" + encode(connectionData) + extraQuery(), headers, null);
                logger.log("Negotiated: " + negotiate, LogLevel.Verbose);
                // Only ConnectionId, ConnectionToken and the WebSocket address are read from the
                // negotiation here: the protocol version the server names is not checked and no
                // keep-alive timeout is watched, unlike the library's client, which does both.
                JsonObject negotiation = JsonParser.parseString(negotiate).getAsJsonObject();
                connectionId = negotiation.get("ConnectionId").getAsString();
                String query = "clientProtocol=" + PROTOCOL + "&connectionToken=" + encode(negotiation.get("ConnectionToken").getAsString())
                        + "&connectionData=" + encode(connectionData) + extraQuery();
                // A server may serve its WebSockets elsewhere: WebSocketServerUrl (scheme, host, port) + Url (path).
                JsonElement socketServer = negotiation.get("WebSocketServerUrl");
                String transportUrl = transport.getName().equals("webSockets") && socketServer != null && !socketServer.isJsonNull()
                        ? socketServer.getAsString() + negotiation.get("Url").getAsString() + "/" : url;
                transport.start(transportUrl, query, headers, this::received, this::transportFailed);
                ClientTransport.request("GET", url + "start?transport=" + transport.getName() + "&" + query, headers, null);
                state = ConnectionState.Connected;
                logger.log("Connected over " + transport.getName(), LogLevel.Information);
                if (onConnected != null) onConnected.run();
                started.setResult(null);
            } catch (Exception e) {
                state = ConnectionState.Disconnected;
                logger.log("Start failed: " + e, LogLevel.Critical);
                if (onError != null) onError.onError(e);
                started.triggerError(e);
            }
        }, "signalr-start");
        starter.setDaemon(true);
        starter.start();
        return started;
    }

    public void stop() {
        if (state == ConnectionState.Disconnected) return;
        state = ConnectionState.Disconnected;
        if (transport != null) transport.abort();
        for (String id : pendingCalls.keySet()) {
            SignalRFuture<JsonElement> call = pendingCalls.remove(id);
            if (call != null) call.triggerError(new IOException("Connection stopped"));
        }
        logger.log("Connection stopped", LogLevel.Information);
        if (onClosed != null) onClosed.run();
    }

    public void disconnect() {
        stop();
    }

    /** Sends one hub call; the returned future gets the "R" of the reply. */
    SignalRFuture<JsonElement> invoke(JsonObject call) {
        SignalRFuture<JsonElement> reply = new SignalRFuture<>();
        String id = Integer.toString(callId.getAndIncrement());
        call.addProperty("I", id);
        pendingCalls.put(id, reply);
        try {
            transport.send(call.toString());
        } catch (IOException e) {
            pendingCalls.remove(id);
            reply.triggerError(e);
        } catch (RuntimeException e) {
            pendingCalls.remove(id);
            throw e;
        }
        return reply;
    }

    private void received(String text) {
        logger.log("Received: " + text, LogLevel.Verbose);
        JsonElement parsed = JsonParser.parseString(text);
        if (!parsed.isJsonObject()) return;
        JsonObject message = parsed.getAsJsonObject();
        if (message.has("I")) {
            SignalRFuture<JsonElement> call = pendingCalls.remove(message.get("I").getAsString());
            if (call != null) {
                if (message.has("E")) {
                    call.triggerError(new Exception(message.get("E").getAsString()));
                } else {
                    call.setResult(message.get("R"));
                }
            }
        }
        if (message.has("M")) {
            for (JsonElement element : message.getAsJsonArray("M")) {
                JsonObject invocation = element.getAsJsonObject();
                HubProxy proxy = proxies.get(invocation.get("H").getAsString().toLowerCase(Locale.US));
                if (proxy != null) {
                    proxy.dispatch(invocation.get("M").getAsString(), invocation.has("A") ? invocation.getAsJsonArray("A") : new JsonArray());
                }
            }
        }
    }

    /**
     * A transport failure goes straight to stop(), so this stub never puts the connection in the
     * Reconnecting state, whereas the library's client can try to reconnect first.
     */
    private void transportFailed(Throwable error) {
        if (state == ConnectionState.Disconnected) return;
        if (onError != null) onError.onError(error);
        stop();
    }

    private String connectionData() {
        JsonArray hubs = new JsonArray();
        for (HubProxy proxy : proxies.values()) {
            JsonObject hub = new JsonObject();
            hub.addProperty("name", proxy.getHubName().toLowerCase(Locale.US));
            hubs.add(hub);
        }
        return hubs.toString();
    }

    private String extraQuery() {
        return queryString.isEmpty() ? "" : "&" + queryString;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
