/*
 * Runs RestClient against an in-process HTTP server that echoes each request, checking the Basic
 * Authorization header, the body sent, and that an error status reaches the failure callback.
 */
package com.talmezo.utils.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RestClientTest {
    private HttpServer server;
    private RestClient client;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the client's base URL then reads back
        // from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes method, Authorization header and body; /missing answers 404.
        server.createContext("/api/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // The parts are joined by single spaces, so a GET with no body yields text that ends
            // in a space.
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body;
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            int code = exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200;
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        client = new RestClient("http://127.0.0.1:" + server.getAddress().getPort() + "/api", "u", "p", 5);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostSendBasicAuthAndReturnTheBody() throws Exception {
        CompletableFuture<RestClientResult> got = new CompletableFuture<>();
        // One future serves as both the success and the failure callback, so either outcome
        // completes it and the status code is asserted.
        client.get("items", got::complete, got::complete);
        RestClientResult get = got.get(5, TimeUnit.SECONDS);
        assertEquals(200, get.getResponseCode());
        assertEquals("GET Basic dTpw ", get.getRawResponse());

        CompletableFuture<RestClientResult> posted = new CompletableFuture<>();
        client.post("items", "{\"a\":1}", posted::complete, posted::complete);
        assertEquals("POST Basic dTpw {\"a\":1}", posted.get(5, TimeUnit.SECONDS).getRawResponse());
    }

    @Test
    public void errorStatusReachesOnFail() throws Exception {
        CompletableFuture<RestClientFailureResult> failed = new CompletableFuture<>();
        // A success fails the future with an AssertionError, so only the failure callback lets the
        // get return a result.
        client.put("missing", "{}", result -> failed.completeExceptionally(new AssertionError("success")), failed::complete);
        RestClientFailureResult put = failed.get(5, TimeUnit.SECONDS);
        assertEquals(404, put.getResponseCode());
        // The server sends a body with the 404, yet the failure result carries no raw response.
        assertNull(put.getRawResponse());
    }
}
