package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexMhaLoginService;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.settings.EULAActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sign-in over the LOCAL connection: the form's username and password go to the identity provider,
 * its assertion is exchanged at the federation provider, the exchanged token logs in at FFT, and
 * the session's settings are fetched; after the EULA the navigation screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartFlowTest.ShadowCdsSetup.class, instrumentedPackages = "com.talmezo.fluencyflex.document_data.audio")
public class LoginFlowTest {

    private static final String ACCOUNT = "nurse.ratched";
    private static final String PASSWORD = "s3cret&<pw>";
    private final String session = UUID.randomUUID().toString();
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("fluencyflex.local.url");
    }

    @Test
    public void typedCredentialsSignInThroughIdentityProviderTokenExchangeAndFft() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("fluencyflex.local.url", "http://127.0.0.1:" + server.getAddress().getPort());
        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setConnectionValue(Connections.LOCAL);
        // The OS name is read from Build.VERSION_CODES' int fields, to which Robolectric adds an Object one.
        Field osVersion = FlexMhaLoginService.class.getDeclaredField("OS_VERSION");
        osVersion.setAccessible(true);
        osVersion.set(null, "Android15,SDK:35,VANILLA_ICE_CREAM");

        MhaLoginActivity login = Robolectric.buildActivity(MhaLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mha_login_username)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.mha_login_password)).setText(PASSWORD);
        login.findViewById(R.id.mha_login_sign_in_button).performClick();

        ShadowActivity shadow = shadowOf(login);
        Intent eula = null;
        for (int i = 0; i < 200 && eula == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            eula = shadow.getNextStartedActivity();
        }
        assertNotNull("the login did not finish", eula);
        assertEquals(EULAActivity.class.getName(), eula.getComponent().getClassName());
        shadow.receiveResult(eula, 1, null);
        Intent nav = shadow.getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
        assertTrue(nav.getBooleanExtra(NavActivity.AFTER_LOGIN, false));

        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        assertEquals(ACCOUNT, user.getUsername());
        assertEquals(session, user.getHttpAuth().getHttpPassword());
        assertEquals(Long.valueOf(7), user.getCompanyId());
        assertEquals("false", user.getSettings().get("CanUseFESR").getValue());
        PreferenceManager preferences = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        assertEquals(ACCOUNT, preferences.getSavedUsername());
        assertEquals(session, preferences.getCookie(ACCOUNT));
    }

    /** The three servers of a sign-in, each answering from what its request carries. */
    private void answer(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String reply;
        int status = 200;
        if (path.endsWith("/FFTSTS/service.svc/UserName")) {
            // The STS issues an assertion for the named user when the password matches.
            String user = unescape(find(request, "o:Username"));
            reply = PASSWORD.equals(unescape(find(request, "o:Password"))) && find(request, "IdentityProvider").equals("LOCAL_KEY")
                    ? "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><trust:RequestSecurityTokenResponseCollection"
                            + " xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\"><trust:RequestSecurityTokenResponse>"
                            + "<trust:RequestedSecurityToken><saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                            + "<saml2:Subject><saml2:NameID>" + user + "</saml2:NameID></saml2:Subject></saml2:Assertion>"
                            + "</trust:RequestedSecurityToken><trust:RequestedProofToken><trust:BinarySecret>c2VjcmV0</trust:BinarySecret>"
                            + "</trust:RequestedProofToken></trust:RequestSecurityTokenResponse></trust:RequestSecurityTokenResponseCollection>"
                            + "</s:Body></s:Envelope>"
                    : soap12Fault("s:AuthFailed", "The user name or password is incorrect.");
        } else if (path.endsWith("/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256")) {
            // The federation provider re-issues the presented assertion's subject for the FFT service.
            reply = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>"
                    + "<trust:RequestSecurityTokenResponse xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
                    + "<trust:RequestedSecurityToken><saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\">"
                    + "<saml:Audience>" + find(request, "a:Address") + "</saml:Audience>"
                    + "<saml:NameIdentifier>" + find(request, "saml2:NameID") + "</saml:NameIdentifier></saml:Assertion>"
                    + "</trust:RequestedSecurityToken></trust:RequestSecurityTokenResponse></s:Body></s:Envelope>";
        } else if (request.contains("flexSAMLLoginRequest")) {
            // FFT opens a session for the user named in the exchanged token.
            String token = new String(Base64.decode(find(request, "samlToken"), Base64.DEFAULT), StandardCharsets.UTF_8);
            reply = soap11("<loginSuccessFlag>true</loginSuccessFlag><changePassword>false</changePassword>"
                    + "<showForceLogout>false</showForceLogout><authKey><httpUsername>" + find(token, "saml:NameIdentifier")
                    + "</httpUsername><httpPassword>" + session + "</httpPassword><clientFacilityId>7</clientFacilityId></authKey>");
        } else if (request.contains("getSettingsRequest") && ("Basic " + Base64.encodeToString((ACCOUNT + ":" + session)
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply = soap11("<setting><name>CanUseFESR</name><value>false</value></setting>");
        } else {
            status = 500;
            reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Client</faultcode><faultstring>not served here</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.contains("/fft/") ? "text/xml; charset=utf-8" : "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String find(String xml, String tag) {
        Matcher matcher = Pattern.compile("<" + tag + "(?: [^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String soap11(String content) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:response xmlns:ns2=\"http://www.vendor.example/services/v1/flex\">" + content + "</ns2:response></soap:Body></soap:Envelope>";
    }

    private static String soap12Fault(String code, String reason) {
        return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><s:Fault><s:Code><s:Value>" + code
                + "</s:Value></s:Code><s:Reason><s:Text>" + reason + "</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>";
    }
}
