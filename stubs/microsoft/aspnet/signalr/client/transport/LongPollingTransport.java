/*
 * Stand-in for the legacy ASP.NET SignalR Java client (not served by any registry): only the
 * members the app calls, speaking the SignalR 2 hub protocol over HTTP and Java-WebSocket.
 */
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Receives by polling: "connect" and then "poll" requests, each held open by the server until
 * it has messages. Sends by POSTing to "send"; the reply (a hub result) is handled as a message.
 */
public class LongPollingTransport implements ClientTransport {
    private final Logger logger;
    private String url;
    private String query;
    private Map<String, String> headers;
    private Consumer<String> onData;
    private volatile boolean aborted;

    public LongPollingTransport(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String getName() {
        return "longPolling";
    }

    @Override
    public void start(String url, String query, Map<String, String> headers, Consumer<String> onData, Consumer<Throwable> onError) throws IOException {
        this.url = url;
        this.query = "transport=" + getName() + "&" + query;
        this.headers = headers;
        this.onData = onData;
        aborted = false;
        String first = ClientTransport.request("GET", url + "connect?" + this.query, headers, null);
        onData.accept(first);
        Thread poller = new Thread(() -> {
            String messageId = messageId(first, null);
            while (!aborted) {
                try {
                    String reply = ClientTransport.request("GET", url + "poll?" + this.query + (messageId == null ? "" : "&messageId=" + URLEncoder.encode(messageId, "UTF-8")), headers, null);
                    messageId = messageId(reply, messageId);
                    if (!aborted) onData.accept(reply);
                } catch (IOException e) {
                    if (!aborted) onError.accept(e);
                    return;
                }
            }
        }, "signalr-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private String messageId(String reply, String previous) {
        try {
            JsonElement json = JsonParser.parseString(reply);
            if (json.isJsonObject()) {
                JsonObject message = json.getAsJsonObject();
                if (message.has("C")) return message.get("C").getAsString();
            }
        } catch (RuntimeException e) {
            logger.log("Unreadable poll reply: " + reply, LogLevel.Verbose);
        }
        return previous;
    }

    @Override
    public void send(String data) throws IOException {
        String reply = ClientTransport.request("POST", url + "send?" + query, headers, "data=" + URLEncoder.encode(data, "UTF-8"));
        if (!reply.isEmpty()) onData.accept(reply);
    }

    @Override
    public void abort() {
        aborted = true;
        if (url == null) return;
        try {
            ClientTransport.request("POST", url + "abort?" + query, headers, "");
        } catch (IOException e) {
            logger.log("Abort failed: " + e.getMessage(), LogLevel.Verbose);
        }
    }
}
