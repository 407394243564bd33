/*
 * Builds a signed token request from an asset template. The constructor fills placeholders from
 * RPTokenRequestParameters. generateRequest parses that text, hashes the u:Timestamp element into
 * DigestValue, puts an HMAC of a fixed SignedInfo into SignatureValue, and serializes the
 * document. Each generateRequest call parses the stored text again, so repeated calls do not
 * affect each other.
 */
package android.mmnet.mmodal.com.activeauthentication;

import android.content.Context;
import android.mmnet.mmodal.com.activeauthentication.util.RequestUtil;

import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RPTokenRequestFactory {

    /**
     * Template text after placeholder substitution; generateRequest reads it but never changes it.
     */
    private String authnRequest;
    private RPTokenRequestParameters requestParams;

    public RPTokenRequestFactory(Context context, String requestFilename, RPTokenRequestParameters requestParams) {

        authnRequest = FileReader.readFromFile(context,requestFilename);
        this.requestParams = requestParams;
        // String.replace swaps every literal occurrence, so a placeholder used several times is
        // filled everywhere; "#to" runs first and would also match any longer text that starts
        // with "#to".
        authnRequest = authnRequest.replace("#to", this.requestParams.getRequestTo());
        authnRequest = authnRequest.replace("#createdDate", this.requestParams.getCreatedDate());
        authnRequest = authnRequest.replace("#expiryDate", this.requestParams.getExpiryDate());
        authnRequest = authnRequest.replace("#appliesTo", this.requestParams.getAppliesTo());
        authnRequest = authnRequest.replace("#Assertion", this.requestParams.getAssertion());
        authnRequest = authnRequest.replace("#keyIdentifier", this.requestParams.getKeyIdentifier());

    }

    /**
     * Returns the first element whose name matches tagName, or null when there is none;
     * getElementsByTagName compares the qualified name as written, so callers must include the
     * prefix, as in "u:Timestamp".
     */
    private Node getNode(Document dom, String tagName) {
        NodeList nodeList = dom.getElementsByTagName(tagName);

        Node node;

        for (int idx = 0; idx < nodeList.getLength(); idx++) {
            node = nodeList.item(idx);
            if (node.getNodeName().contains(tagName))
                return node;
        }

        return null;
    }

    public String generateRequest(String hmacKey) throws NoSuchAlgorithmException, SignatureException {

        // Parse the XML Request to DOM object
        Document dom = RequestUtil.toDom(authnRequest);

        // Calculate the SHA1 Hash for the Timestamp node and insert in to the <DigestValue>
        String digestValue = XMLSignature.getSHA1Hash(getNode(dom, "u:Timestamp"));
        Node element = getNode(dom, "DigestValue");
        // The digest is trimmed because Base64.DEFAULT output ends with a newline, which would
        // otherwise land inside the element text.
        element.setTextContent(digestValue.trim());

        // Calculate HMAC for <SignedInfo> and insert in to the <SignatureValue>
        String signedInfoTemplate = "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"></CanonicalizationMethod><SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#hmac-sha1\"></SignatureMethod><Reference URI=\"#_0\"><Transforms><Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"></Transform></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></DigestMethod><DigestValue>#digestvalue</DigestValue></Reference></SignedInfo>";
        // Gets the same trimmed digest that was written into the document's DigestValue, so both
        // places carry identical text.
        signedInfoTemplate = signedInfoTemplate.replace("#digestvalue", digestValue.trim());

        String signatureValue = XMLSignature.calculateRFC2104HMAC(signedInfoTemplate.getBytes(), hmacKey);
        element = getNode(dom, "SignatureValue");
        element.setTextContent(signatureValue);

        return RequestUtil.nodeToString(dom);
    }
}
