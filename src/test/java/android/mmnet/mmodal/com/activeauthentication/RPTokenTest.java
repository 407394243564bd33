/*
 * Tests that the relying-party token request factory fills its XML template and signs it, and that
 * the token parser pulls the SAML assertion out of a token response. The signing test does not
 * trust the factory's own output. It recomputes a SHA-1 digest of the serialized Timestamp
 * element, then an HMAC-SHA1 over a hand-written SignedInfo, using the same raw key the factory
 * received in Base64. Robolectric supplies the Android application that the factory is given along
 * with the template name.
 */
package android.mmnet.mmodal.com.activeauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.mmnet.mmodal.com.activeauthentication.util.RequestUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RPTokenTest {

    /**
     * A minimal SAML 1.0 assertion whose AssertionID equals the identifier passed as the last
     * parameter; the test expects it to appear exactly once in the request.
     */
    private static final String ASSERTION =
            "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\" AssertionID=\"_idp1\">idp</saml:Assertion>";

    /**
     * getElementsByTagName matches the qualified name as written, so callers must use the prefix
     * the request uses, such as "a:To". If no element matches, item(0) is null and the call
     * throws.
     */
    private static String text(Document dom, String tag) {
        return dom.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    @Test
    public void requestIsFilledFromTheTemplateAndSigned() throws Exception {
        // 32 ASCII bytes serve as the HMAC key; the factory gets them Base64-encoded, while the
        // expected MAC below uses them raw.
        byte[] key = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        RPTokenRequestParameters params = new RPTokenRequestParameters("https://sts.test/trust/13",
                "2024-01-01T00:00:00.000Z", "2024-01-01T00:05:00.000Z", "https://rp.test/", ASSERTION, "_idp1");

        String request = new RPTokenRequestFactory(RuntimeEnvironment.getApplication(), "relyingPartyTokenRequest.xml", params)
                .generateRequest(Base64.getEncoder().encodeToString(key));

        // None of these marker strings may remain in the filled request.
        assertFalse(request.contains("#to") || request.contains("#Assertion") || request.contains("#keyIdentifier"));
        Document dom = RequestUtil.toDom(request);
        assertEquals("https://sts.test/trust/13", text(dom, "a:To"));
        assertEquals("_idp1", text(dom, "o:KeyIdentifier"));
        assertEquals(1, dom.getElementsByTagName("saml:Assertion").getLength());

        // DigestValue is the SHA-1 of the timestamp; SignatureValue the HMAC-SHA1 of SignedInfo.
        String timestamp = RequestUtil.nodeToString(dom.getElementsByTagName("u:Timestamp").item(0));
        // The digest is taken over the Timestamp as RequestUtil serializes it, so this only
        // matches if that serialization yields the same bytes the factory digested.
        String digest = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest(timestamp.getBytes(StandardCharsets.UTF_8)));
        assertEquals(digest, text(dom, "DigestValue"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        String signedInfo = RequestUtil.nodeToString(dom.getElementsByTagName("SignedInfo").item(0));
        assertTrue(signedInfo.contains(digest));
        // The MAC is computed over the fixed template rather than the parsed SignedInfo, which
        // pins the exact signed bytes, down to empty elements written as open and close pairs.
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(signedInfoTemplate(digest).getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, text(dom, "SignatureValue"));
    }

    private static String signedInfoTemplate(String digest) {
        return "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"></CanonicalizationMethod>"
                + "<SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#hmac-sha1\"></SignatureMethod><Reference URI=\"#_0\"><Transforms>"
                + "<Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"></Transform></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></DigestMethod>"
                + "<DigestValue>" + digest + "</DigestValue></Reference></SignedInfo>";
    }

    @Test
    public void theAssertionIsTakenFromTheTokenResponse() throws Exception {
        String response = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>"
                + "<trust:RequestSecurityTokenResponseCollection xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
                + "<trust:RequestSecurityTokenResponse><trust:RequestedSecurityToken>"
                + "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\" AssertionID=\"_rp1\"><saml:Subject>dr</saml:Subject></saml:Assertion>"
                + "</trust:RequestedSecurityToken></trust:RequestSecurityTokenResponse></trust:RequestSecurityTokenResponseCollection></s:Body></s:Envelope>";

        // The assertion comes back as a string that keeps its own attributes and child elements.
        String token = new RPTokenParser(response).getToken();

        assertTrue(token, token.startsWith("<saml:Assertion"));
        assertTrue(token.contains("AssertionID=\"_rp1\"") && token.contains("<saml:Subject>dr</saml:Subject>"));
    }
}
