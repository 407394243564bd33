package com.talmezo.capd.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class CapdClientTest {

    private static final String ALERTS = "<entries xmlns:mm=\"urn:mm\"><mm:alert>"
            + "<mm:message title=\"Specify laterality\" code=\"A1\" text=\"left or right\" category=\"Quality\"/></mm:alert></entries>";

    @Test
    public void sessionSubmittedTextAndAlertsReachTheListener() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Session start, text submission, one alert batch and then the end of results.
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            requests.add(request);
            String reply = "{}";
            if (request.equals("POST /capd/rest/incnlp/sessions")) {
                reply = "{\"associationId\":1,\"cvId\":\"c\",\"sessionId\":\"s1\",\"sessionNumber\":1,\"narrativeType\":\"n\",\"sessionParameters\":{}}";
            } else if (request.equals("GET /capd/rest/incnlp/sessions/s1/1?slim=true")) {
                boolean first = requests.stream().filter(r -> r.startsWith("GET ")).count() == 1;
                reply = first ? "{\"requestId\":1,\"response\":" + JSONObject.quote(ALERTS) + "}" : "{\"requestId\":\"0\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            CapdClient client = new CapdClient("http://127.0.0.1:" + server.getAddress().getPort() + "/capd",
                    new CapdUsername("dr", "loc", "oid1"), "secret");
            CountDownLatch started = new CountDownLatch(1);
            BlockingQueue<List<CapdAlert>> posted = new LinkedBlockingQueue<>();
            client.addListener(new CapdClientListener() {
                public void sessionStarted(CapdClient c) { started.countDown(); }
                public void sessionEnded(CapdClient c) { }
                public void sessionFailed(CapdClient c, String description, Exception ex) { }
                public void alertsPosted(CapdClient c, List<CapdAlert> alerts) { posted.add(alerts); }
                public void reasoningContextWasSet(CapdClient c, Map<String, String> context) { }
                public void reasoningContextSetFailed(CapdClient c, Map<String, String> context, String description, Exception ex) { }
            });

            client.startSession();
            assertTrue(started.await(10, TimeUnit.SECONDS));
            client.submitText("Patient has knee pain.");

            List<CapdAlert> alerts = posted.poll(10, TimeUnit.SECONDS);
            assertEquals(1, alerts.size());
            assertEquals("Specify laterality", alerts.get(0).getTitle());
            assertTrue(requests.contains("PUT /capd/rest/incnlp/sessions/s1/1"));
        } finally {
            server.stop(0);
        }
    }
}
