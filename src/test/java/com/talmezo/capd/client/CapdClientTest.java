/*
 * Runs CapdClient against the JDK's HttpServer on a free local port and checks the session flow as
 * the listener sees it: session start, text submission, alert polling and a change of reasoning
 * context. Each case answers requests by method and path. Each waits for listener calls on latches
 * and queues with ten-second limits, rather than assuming they have happened when a client call
 * returns. The three cases cover a delivered alert batch, an alerts reply without its requestId
 * that is logged as an error, and a context change whose new session has to wait until the old one
 * is deleted.
 */
package com.talmezo.capd.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.json.JSONObject;
import org.junit.Test;

public class CapdClientTest {

    private static final String ALERTS = "<entries xmlns:mm=\"urn:mm\"><mm:alert>"
            + "<mm:message title=\"Specify laterality\" code=\"A1\" text=\"left or right\" category=\"Quality\"/></mm:alert></entries>";

    /** Counts the session's start and ignores the rest; a case overrides what it watches. */
    private static class Listener implements CapdClientListener {
        /**
         * Cases await this latch before calling submitText, so text is only sent once the session
         * has started.
         */
        final CountDownLatch started = new CountDownLatch(1);
        public void sessionStarted(CapdClient c) { started.countDown(); }
        public void sessionEnded(CapdClient c) { }
        public void sessionFailed(CapdClient c, String description, Exception ex) { }
        public void alertsPosted(CapdClient c, List<CapdAlert> alerts) { }
        public void reasoningContextWasSet(CapdClient c, Map<String, String> context) { }
        public void reasoningContextSetFailed(CapdClient c, Map<String, String> context, String description, Exception ex) { }
    }

    /** A client of the CAPD server that the test runs. */
    private static CapdClient client(HttpServer server) {
        // The port is read back from the server, because it was created with port 0. The /capd
        // prefix is what the handlers' URIs begin with.
        return new CapdClient("http://127.0.0.1:" + server.getAddress().getPort() + "/capd",
                new CapdUsername("dr", "loc", "oid1"), "secret");
    }

    /** Answers the exchange with that JSON body. */
    private static void answer(HttpExchange exchange, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The content length is the byte count of the UTF-8 body, not the string length. Closing
        // the body stream in the try block completes the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void sessionSubmittedTextAndAlertsReachTheListener() throws Exception {
        // Holds every request as method plus URI, so the handler can count GETs and the test can
        // later look for the PUT.
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 asks for any free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Session start, text submission, one alert batch and then the end of results.
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            // The request is added before the GET count is taken below, so the first GET counts
            // itself and yields 1.
            requests.add(request);
            String reply = "{}";
            if (request.equals("POST /capd/rest/incnlp/sessions")) {
                // The session is s1 with number 1, which gives the path of the later GET and PUT.
                reply = "{\"associationId\":1,\"cvId\":\"c\",\"sessionId\":\"s1\",\"sessionNumber\":1,\"narrativeType\":\"n\",\"sessionParameters\":{}}";
            } else if (request.equals("GET /capd/rest/incnlp/sessions/s1/1?slim=true")) {
                // All GETs are counted, whatever their path. The first GET gets requestId 1 and
                // the alert XML, and every later one gets the string "0", which createAlerts reads
                // as no more alerts.
                boolean first = requests.stream().filter(r -> r.startsWith("GET ")).count() == 1;
                // JSONObject.quote turns the XML into an escaped JSON string literal.
                reply = first ? "{\"requestId\":1,\"response\":" + JSONObject.quote(ALERTS) + "}" : "{\"requestId\":\"0\"}";
            }
            // Any other request, such as the PUT carrying the text, gets an empty JSON object.
            answer(exchange, reply);
        });
        server.start();
        try {
            CapdClient client = client(server);
            BlockingQueue<List<CapdAlert>> posted = new LinkedBlockingQueue<>();
            Listener listener = new Listener() {
                // Only alertsPosted is overridden, and it hands each batch to the queue that the
                // test polls.
                public void alertsPosted(CapdClient c, List<CapdAlert> alerts) { posted.add(alerts); }
            };
            client.addListener(listener);

            client.startSession();
            assertTrue(listener.started.await(10, TimeUnit.SECONDS));
            client.submitText("Patient has knee pain.");

            // poll returns null after the timeout, so a batch that never arrives fails on
            // alerts.size().
            List<CapdAlert> alerts = posted.poll(10, TimeUnit.SECONDS);
            assertEquals(1, alerts.size());
            assertEquals("Specify laterality", alerts.get(0).getTitle());
            // The submitted text was sent as a PUT to the session's path.
            assertTrue(requests.contains("PUT /capd/rest/incnlp/sessions/s1/1"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anAlertsReplyWithoutItsRequestIdIsReportedAsAnError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The session starts and takes the text, but the alerts reply lacks its requestId.
        server.createContext("/", exchange -> {
            // Every POST is answered as a session start. Every other request, the alerts GET
            // included, gets {} with no requestId.
            String reply = exchange.getRequestMethod().equals("POST")
                    ? "{\"associationId\":1,\"cvId\":\"c\",\"sessionId\":\"s1\",\"sessionNumber\":1,\"narrativeType\":\"n\",\"sessionParameters\":{}}" : "{}";
            answer(exchange, reply);
        });
        server.start();
        BlockingQueue<String> errors = new LinkedBlockingQueue<>();
        // The error is looked for in the client's log rather than through a listener, so a Handler
        // on CapdClient.logger collects the matching SEVERE records into errors.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // Only an error on a reply the server gave: a client of another case may still be
                // polling its stopped server.
                if (record.getLevel() == Level.SEVERE && record.getMessage().contains("Error Code: 200")) {
                    errors.add(record.getMessage());
                }
            }
            public void flush() { }
            public void close() { }
        };
        // The logger is static and shared by all cases, so the handler is added only for this case
        // and removed in finally.
        CapdClient.logger.addHandler(handler);
        try {
            CapdClient client = client(server);
            Listener listener = new Listener();
            client.addListener(listener);

            client.startSession();
            assertTrue(listener.started.await(10, TimeUnit.SECONDS));
            client.submitText("Patient has knee pain.");

            String error = errors.poll(10, TimeUnit.SECONDS);
            // The record has to mention submitSections as well as the 200 code that the filter
            // above requires.
            assertTrue("the unreadable alerts reply was not reported", error != null && error.contains("submitSections"));
        } finally {
            CapdClient.logger.removeHandler(handler);
            server.stop(0);
        }
    }

    @Test
    public void aNewReasoningContextStartsItsSessionOnlyOnceTheOldOneIsDeleted() throws Exception {
        // Counts the POSTs that create sessions. Each new session id is s followed by this count,
        // so the second start yields s2.
        AtomicInteger starts = new AtomicInteger();
        // Stays -1 until a DELETE is answered, then holds the number of sessions started by that
        // moment.
        AtomicInteger startsWhenDeleted = new AtomicInteger(-1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService threads = Executors.newCachedThreadPool();
        // With a cached pool, the server can serve a new POST while the DELETE sleeps. Under the
        // default executor, requests would be handled one after another, and an early POST could
        // not show up in the count.
        server.setExecutor(threads);
        // A slow delete: the session's end is answered after a second.
        server.createContext("/", exchange -> {
            String reply = "{}";
            if (exchange.getRequestMethod().equals("POST")) {
                reply = "{\"associationId\":1,\"cvId\":\"c\",\"sessionId\":\"s" + starts.incrementAndGet() + "\",\"sessionNumber\":1,\"narrativeType\":\"n\",\"sessionParameters\":{}}";
            } else if (exchange.getRequestMethod().equals("DELETE")) {
                try {
                    // The one-second delay leaves a client that does not wait for the delete time
                    // to send its next POST first, which would raise starts above 1 before the
                    // count is taken.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // When interrupted, as shutdownNow does to a DELETE still sleeping, the
                    // handler returns without answering.
                    return;
                }
                startsWhenDeleted.set(starts.get());
            }
            answer(exchange, reply);
        });
        server.start();
        try {
            CapdClient client = client(server);
            CountDownLatch contextSet = new CountDownLatch(1);
            Listener listener = new Listener() {
                public void reasoningContextWasSet(CapdClient c, Map<String, String> context) { contextSet.countDown(); }
            };
            client.addListener(listener);

            client.startSession();
            assertTrue(listener.started.await(10, TimeUnit.SECONDS));
            // Changing the patient context is expected to delete session s1, start s2, and only
            // then report the context as set.
            client.submitReasoningContext(Collections.singletonMap("mmCapdPatientId", "P7"));
            assertTrue(contextSet.await(10, TimeUnit.SECONDS));
            // A value of 1 means only s1 existed when the DELETE was answered, so the second POST
            // came after it.
            assertEquals("the new session was started before the old one was deleted", 1, startsWhenDeleted.get());
            // The second POST returned s2, which is now the client's current session.
            assertEquals("s2", client.getCurrentSessionId());
        } finally {
            server.stop(0);
            // The server stops first and the pool after it. shutdownNow interrupts any handler
            // thread that is still sleeping.
            threads.shutdownNow();
        }
    }
}
