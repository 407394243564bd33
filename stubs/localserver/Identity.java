/*
 * Stand-in for the app's identity servers: the STS (WS-Trust, SOAP 1.2) that issues an assertion
 * for a user of data.json whose password matches, the federation provider that exchanges it for
 * the token FFT accepts, and the SSO assistant that lists the identity providers.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class Identity {

    private static final String SOAP12 = "application/soap+xml; charset=utf-8";

    private final LocalServers servers;

    private Identity(LocalServers servers) {
        this.servers = servers;
    }

    public static void register(LocalServers servers) {
        Identity identity = new Identity(servers);
        servers.context("/FFTSTS/service.svc/UserName", identity::sts);
        servers.context("/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256", identity::federation);
    }

    /** The STS issues an assertion for the named user when the password matches. */
    private void sts(HttpExchange exchange) throws IOException {
        String request = LocalServers.body(exchange);
        String name = Xml.unescape(Xml.find(request, "o:Username"));
        LocalState.User user = servers.state.user(name);
        if (user == null || !user.password.equals(Xml.unescape(Xml.find(request, "o:Password")))
                || !Xml.find(request, "IdentityProvider").equals("LOCAL_KEY")) {
            LocalServers.reply(exchange, 500, SOAP12, Xml.soap12Fault("s:AuthFailed", "The user name or password is incorrect."));
            return;
        }
        LocalServers.reply(exchange, 200, SOAP12, "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><trust:RequestSecurityTokenResponseCollection"
                + " xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\"><trust:RequestSecurityTokenResponse>"
                + "<trust:RequestedSecurityToken><saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                + "<saml2:Subject><saml2:NameID>" + Xml.escape(user.name) + "</saml2:NameID></saml2:Subject></saml2:Assertion>"
                + "</trust:RequestedSecurityToken><trust:RequestedProofToken><trust:BinarySecret>c2VjcmV0</trust:BinarySecret>"
                + "</trust:RequestedProofToken></trust:RequestSecurityTokenResponse></trust:RequestSecurityTokenResponseCollection>"
                + "</s:Body></s:Envelope>");
    }

    /** The federation provider re-issues the presented assertion's subject for the service it names. */
    private void federation(HttpExchange exchange) throws IOException {
        String request = LocalServers.body(exchange);
        LocalServers.reply(exchange, 200, SOAP12, "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>"
                + "<trust:RequestSecurityTokenResponse xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
                + "<trust:RequestedSecurityToken><saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\">"
                + "<saml:Audience>" + Xml.find(request, "a:Address") + "</saml:Audience>"
                + "<saml:NameIdentifier>" + Xml.find(request, "saml2:NameID") + "</saml:NameIdentifier></saml:Assertion>"
                + "</trust:RequestedSecurityToken></trust:RequestSecurityTokenResponse></s:Body></s:Envelope>");
    }
}
