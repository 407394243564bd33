/*
 * Stand-in for the app's identity servers: the STS (WS-Trust, SOAP 1.2) that issues an assertion
 * for a user of data.json whose password matches, or the fault that user's login gives (expired
 * password, second factor asked, not enrolled or wrong); the federation provider that exchanges it
 * for the token FFT accepts; and the SSO assistant that lists the identity providers and their icons.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Identity {

    private static final String SOAP12 = "application/soap+xml; charset=utf-8";
    private static final String SSO_ASSISTANT = "http://ssoassistant.example/security/sso-assistant-services/2014/06/";

    private final LocalServers servers;
    private final SecureRandom random = new SecureRandom();

    private Identity(LocalServers servers) {
        this.servers = servers;
    }

    public static void register(LocalServers servers) {
        Identity identity = new Identity(servers);
        servers.context("/FFTSTS/service.svc/UserName", identity::sts);
        servers.context("/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256", identity::federation);
        servers.context("/SsoAssistant/Service.svc", identity::ssoAssistant);
    }

    /** The STS issues an assertion for the named user of a known provider when the password (and second factor) match. */
    private void sts(HttpExchange exchange) throws IOException {
        String request = LocalServers.body(exchange);
        LocalState.User user = servers.state.user(Xml.unescape(Xml.find(request, "o:Username")));
        String fault = null;
        String reason = null;
        String passcode = Xml.unescape(Xml.find(request, "PassCode"));
        if (user == null || !user.password.equals(Xml.unescape(Xml.find(request, "o:Password")))) {
            fault = "s:AuthFailed";
            reason = "The user name or password is incorrect.";
        } else if (!knownProvider(Xml.unescape(Xml.find(request, "IdentityProvider")))) {
            fault = "s:AuthFailed";
            reason = "The identity provider is not known.";
        } else if (user.passwordExpired) {
            fault = "s:AuthFailedExpiredPasswd";
            reason = "The password has expired.";
        } else if (!user.enrolled) {
            fault = "s:Duo_EnrollUser";
            reason = "The user is not enrolled in the second factor.";
        } else if (user.passcode != null && passcode.isEmpty()) {
            fault = "s:Duo_NeedPassCode";
            reason = "A passcode is needed.";
        } else if (user.passcode != null && !user.passcode.equals(passcode)) {
            fault = "s:Duo_InvalidPassCode";
            reason = "The passcode is not valid.";
        }
        if (fault != null) {
            LocalServers.reply(exchange, 500, SOAP12, Xml.soap12Fault(fault, reason));
            return;
        }
        // The assertion built below has no Issuer element, no Version or IssueInstant attributes
        // and no signature, unlike a SAML 2.0 assertion from a real STS, which must carry the
        // first three and is signed by its issuer; the proof secret is fresh random bytes on each
        // call.
        String assertionId = "_" + UUID.randomUUID();
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        String reference = "<o:SecurityTokenReference xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                + "<o:KeyIdentifier ValueType=\"http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLID\">" + assertionId
                + "</o:KeyIdentifier></o:SecurityTokenReference>";
        LocalServers.reply(exchange, 200, SOAP12, "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><trust:RequestSecurityTokenResponseCollection"
                + " xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\"><trust:RequestSecurityTokenResponse>"
                + "<trust:RequestedSecurityToken><saml2:Assertion ID=\"" + assertionId + "\" xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                + "<saml2:Subject><saml2:NameID>" + Xml.escape(user.name) + "</saml2:NameID></saml2:Subject></saml2:Assertion>"
                + "</trust:RequestedSecurityToken><trust:RequestedAttachedReference>" + reference + "</trust:RequestedAttachedReference>"
                + "<trust:RequestedProofToken><trust:BinarySecret>" + Base64.getEncoder().encodeToString(secret) + "</trust:BinarySecret>"
                + "</trust:RequestedProofToken></trust:RequestSecurityTokenResponse></trust:RequestSecurityTokenResponseCollection>"
                + "</s:Body></s:Envelope>");
    }

    /** The region's own provider (its key) or one the SSO assistant lists, by name or URI. */
    private boolean knownProvider(String key) {
        if (key.equals("LOCAL_KEY")) {
            return true;
        }
        for (LocalState.IdentityProvider provider : servers.state.identityProviders) {
            if (provider.displayName.equalsIgnoreCase(key) || provider.uri.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** The federation provider re-issues the presented assertion's subject for the service its AppliesTo names, and keeps what it issued. */
    private void federation(HttpExchange exchange) throws IOException {
        String request = LocalServers.body(exchange);
        String assertionId = "_" + UUID.randomUUID();
        // Nothing in the presented assertion is checked here: whatever saml2:NameID the request
        // carries is recorded and re-issued, whereas a real federation provider first validates
        // the token it is given.
        servers.state.issuedTokens.put(assertionId, Xml.find(request, "saml2:NameID"));
        LocalServers.reply(exchange, 200, SOAP12, "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>"
                + "<trust:RequestSecurityTokenResponse xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
                + "<trust:RequestedSecurityToken><saml:Assertion AssertionID=\"" + assertionId + "\" xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\">"
                + "<saml:Audience>" + Xml.find(Xml.find(request, "AppliesTo"), "Address") + "</saml:Audience>"
                + "<saml:NameIdentifier>" + Xml.find(request, "saml2:NameID") + "</saml:NameIdentifier></saml:Assertion>"
                + "</trust:RequestedSecurityToken></trust:RequestSecurityTokenResponse></s:Body></s:Envelope>");
    }

    /** The SSO assistant (SOAP 1.1) answers the operation its SOAPAction names. */
    private void ssoAssistant(HttpExchange exchange) throws IOException {
        String request = LocalServers.body(exchange);
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String operation = action.startsWith(SSO_ASSISTANT + "ISsoAssistantService/") ? action.substring(action.lastIndexOf('/') + 1) : "";
        String result = null;
        if (operation.equals("GetIdentityProviderListWithTokenType") && operation.equals(Xml.bodyElement(request))) {
            StringBuilder providers = new StringBuilder();
            for (LocalState.IdentityProvider provider : servers.state.identityProviders) {
                providers.append("<IdentityProviderInfo><DisplayName>").append(Xml.escape(provider.displayName)).append("</DisplayName><IdpUri>")
                        .append(Xml.escape(provider.uri)).append("</IdpUri><ProviderType>").append(provider.providerType).append("</ProviderType><TokenType>")
                        .append(provider.tokenType).append("</TokenType><UsernameEndpoint/></IdentityProviderInfo>");
            }
            result = providers.toString();
        } else if (operation.equals("GetIdentityProviderIcon") && operation.equals(Xml.bodyElement(request))) {
            String key = Xml.unescape(Xml.find(request, "providerNameorURI"));
            for (LocalState.IdentityProvider provider : servers.state.identityProviders) {
                if (provider.displayName.equals(key) || provider.uri.equals(key)) {
                    result = "data:image/png;base64," + icon(Color.decode(provider.color));
                }
            }
        }
        if (result == null) {
            LocalServers.reply(exchange, 500, "text/xml; charset=utf-8", Xml.soap11Fault("The action '" + action + "' is not served here."));
            return;
        }
        LocalServers.reply(exchange, 200, "text/xml; charset=utf-8", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><"
                + operation + "Response xmlns=\"" + SSO_ASSISTANT + "\"><" + operation + "Result>" + result + "</" + operation + "Result></"
                + operation + "Response></s:Body></s:Envelope>");
    }

    /** A provider's icon: a plain square of its colour, as base64 PNG. */
    private static String icon(Color color) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
