/*
 * Stand-in for the legacy ASP.NET SignalR Java client (not served by any registry): only the
 * members the app calls, speaking the SignalR 2 hub protocol over HTTP and Java-WebSocket.
 */
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.function.Consumer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** Messages both ways over one WebSocket; send() throws WebsocketNotConnectedException once it is closed. */
public class WebsocketTransport implements ClientTransport {
    private final Logger logger;
    private WebSocketClient client;

    public WebsocketTransport(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String getName() {
        return "webSockets";
    }

    @Override
    public void start(String url, String query, Map<String, String> headers, Consumer<String> onData, Consumer<Throwable> onError) throws IOException {
        URI uri = URI.create(url.replaceFirst("^http", "ws") + "connect?transport=" + getName() + "&" + query);
        logger.log("Opening " + uri, LogLevel.Verbose);
        client = new WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                logger.log("WebSocket open", LogLevel.Information);
            }

            @Override
            public void onMessage(String message) {
                onData.accept(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (remote) onError.accept(new IOException("WebSocket closed: " + code + " " + reason));
            }

            @Override
            public void onError(Exception ex) {
                onError.accept(ex);
            }
        };
        try {
            // Blocks until the handshake ends and reports failure by throwing, while the library's
            // transport starts asynchronously and hands back a future.
            if (!client.connectBlocking()) {
                throw new IOException("WebSocket connection to " + uri + " failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void send(String data) {
        client.send(data);
    }

    @Override
    public void abort() {
        if (client != null) client.close();
    }
}
