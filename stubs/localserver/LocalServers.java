/*
 * Stand-in for the app's outside servers, all on one HTTP server on 127.0.0.1 (port 0, or the
 * setting localserver.port): each part of this package registers its paths here. The region LOCAL
 * of the app reaches them through the setting fluencyflex.local.url, which start() sets.
 * State in memory, seeded from data.json (LocalState).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LocalServers implements Closeable {

    public final LocalState state;
    public final HttpServer server;
    /** FFT's SOAP endpoint, to which parts add the operations they answer. */
    public final Fft fft;
    private boolean closed;

    public LocalServers() throws IOException {
        state = LocalState.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("localserver.port", 0)), 0);
        fft = new Fft(this);
        // One line per part.
        Identity.register(this);
        FftSession.register(this);
        FftWork.register(this);
        JiraConnect.register(this);
        Jira.register(this);
        Store.register(this);
        MessagingServer.register(this);
        FftDocuments.register(this);
        FftNormals.register(this);
        CapdServer.register(this);
        LogServer.register(this);
    }

    /** Starts serving and points the app's LOCAL region and its store page here. */
    public LocalServers start() {
        server.start();
        System.setProperty("fluencyflex.local.url", url());
        System.setProperty("fluencyflex.store.url", url() + Store.PATH + "?id=");
        return this;
    }

    /** The base URL of every server here: scheme, host and port. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void context(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Stops serving (the servers go down); again, it does nothing. */
    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        server.stop(0);
        System.clearProperty("fluencyflex.local.url");
        System.clearProperty("fluencyflex.store.url");
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the servers until the process ends. */
    public static void main(String[] args) throws Exception {
        LocalServers servers = new LocalServers().start();
        System.out.println("fluencyflex.local.url=" + servers.url());
        System.out.println("fluencyflex.store.url=" + System.getProperty("fluencyflex.store.url"));
    }
}
