/*
 * Runs UrlLib.submit against a local HttpServer that echoes the method, query and body. GET and
 * POST replies come back as bytes, an image reply gives null, and an octet-stream reply throws
 * UnknownServiceException. A new server is started on a free port before each test and stopped
 * after it.
 */
package com.jalmevan.xcalibur.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UrlLibTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers "METHOD query|body" as text; /gif and /bin answer with other types.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            String type = path.equals("/gif") ? "image/gif" : path.equals("/bin") ? "application/octet-stream" : "text/plain";
            // With no query string, getQuery() is null and the reply holds "null"; only the echo
            // tests read the reply.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + "|" + body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostReturnTheTextReply() throws Exception {
        Hashtable<String, String> query = new Hashtable<>();
        query.put("s", "6702");
        byte[] got = (byte[]) UrlLib.submit(new URL(base + "/echo"), UrlLib.METHOD_GET, query, null);
        // The query comes out as "s=6702&", with a trailing ampersand, and the GET sends an empty
        // body.
        assertEquals("GET s=6702&|", new String(got, StandardCharsets.UTF_8));

        byte[] posted = (byte[]) UrlLib.submit(new URL(base + "/echo"), UrlLib.METHOD_POST, query, "a b".getBytes());
        assertEquals("POST s=6702&|a b", new String(posted, StandardCharsets.UTF_8));
    }

    @Test
    public void imageRepliesGiveNullAndOtherTypesThrow() throws Exception {
        // The gif path gives null. The bin path must throw, so reaching fail means the
        // octet-stream reply was accepted.
        assertNull(UrlLib.submit(new URL(base + "/gif"), UrlLib.METHOD_GET, null, null));
        try {
            UrlLib.submit(new URL(base + "/bin"), UrlLib.METHOD_GET, null, null);
            org.junit.Assert.fail("octet-stream accepted");
        } catch (UnknownServiceException expected) {
        }
    }
}
