/*
 * Tests the settings web service against a loopback HTTP server that answers on FFT's path. serve
 * starts that server, puts its URL in the system property for the LOCAL connection and selects
 * LOCAL, so the service's call reaches it. The handler records each request body, which the tests
 * then assert on. The After hook stops the server and clears the property, so one test's endpoint
 * does not leak into the next.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * getSettingsRequest goes as a SOAP 1.1 envelope to the FFT endpoint of the LOCAL connection and
 * the settings come back from the reply; a failed call gives no settings map at all.
 */
@RunWith(RobolectricTestRunner.class)
public class GetSettingsServiceTest {

    private HttpServer server;
    /**
     * The server's handler thread writes the request and the test thread reads it, hence an
     * AtomicReference.
     */
    private final AtomicReference<String> request = new AtomicReference<>();

    /** Starts FFT's endpoint, which answers each call with that status and SOAP body content, and points the LOCAL connection at it. */
    private void serve(int status, String body) throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fft/proxy/flex/android", exchange -> {
            request.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The URL takes the port the system chose, read back from the server's bound address.
        System.setProperty("fluencyflex.local.url", "http://127.0.0.1:" + server.getAddress().getPort());
        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setConnectionValue(Connections.LOCAL);
    }

    @After
    public void stopServer() {
        // server is set only inside serve, so every test here must call serve before this runs or
        // it throws a NullPointerException.
        server.stop(0);
        System.clearProperty("fluencyflex.local.url");
    }

    @Test
    public void settingsRequestIsPostedAndItsReplyParsed() throws Exception {
        serve(200, "<ns2:getSettingsResponse xmlns:ns2=\"http://ws.example/services/v1/flex\">"
                + "<setting><name>CanUseFESR</name><value>true</value></setting>"
                + "<setting><name>SecureMessageTTL</name><value>60</value></setting>"
                + "</ns2:getSettingsResponse>");

        Map<String, UserSetting> settings = InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .getGetSettingsService().invokeGetSettings();

        assertTrue(request.get().contains("Envelope xmlns"));
        assertTrue(request.get().matches("(?s).*<\\w+:getSettingsRequest xmlns:\\w+=\"http://ws.example/services/v1/flex\" */>.*"));
        // The two setting elements in the reply become two map entries keyed by their names.
        assertEquals(2, settings.size());
        assertEquals("true", settings.get("CanUseFESR").getValue());
        assertEquals("60", settings.get("SecureMessageTTL").getValue());
    }

    @Test
    public void aFaultIsToldApartFromHavingNoSettings() throws Exception {
        serve(500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>settings unavailable</faultstring>"
                + "</soap:Fault>");

        // Null rather than an empty map is what separates a failed call from a user who has no
        // settings.
        assertNull(InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getGetSettingsService().invokeGetSettings());
    }
}
