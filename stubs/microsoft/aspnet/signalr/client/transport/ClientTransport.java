/*
 * Stand-in for the legacy ASP.NET SignalR Java client (not served by any registry): only the
 * members the app calls, speaking the SignalR 2 hub protocol over HTTP and Java-WebSocket.
 */
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Carries the messages of one connection. start() opens it and returns once it is open; every
 * message text that arrives goes to onData, and a broken connection to onError.
 */
public interface ClientTransport {
    /** The transport name in the query string, e.g. "webSockets". */
    String getName();

    /**
     * @param url   the connection's base URL, ending in "/"
     * @param query the connection's query (protocol, token, connection data), without transport
     */
    void start(String url, String query, Map<String, String> headers, Consumer<String> onData, Consumer<Throwable> onError) throws IOException;

    void send(String data) throws IOException;

    void abort();

    /** One HTTP request with the connection's headers; returns the body, throws on a status of 400 and above. */
    static String request(String method, String url, Map<String, String> headers, String formBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", Platform.getUserAgent());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (formBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
