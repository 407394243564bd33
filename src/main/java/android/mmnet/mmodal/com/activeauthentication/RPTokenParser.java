/*
 * Parses an XML response string into a DOM once in the constructor and keeps the document and an
 * XPath evaluator for later queries. getToken then finds the first element whose local name is
 * Assertion, in any namespace, and turns it back into text through RequestUtil. Constructor parse
 * or configuration failures reach the caller as exceptions, while an XPath failure in getToken
 * yields an empty string.
 */
package android.mmnet.mmodal.com.activeauthentication;

import android.mmnet.mmodal.com.activeauthentication.util.RequestUtil;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RPTokenParser {
    Document xmlDocument;
    XPath xPath;

    public RPTokenParser(String xmlDoc) throws IOException, ParserConfigurationException, SAXException {
            //Parse the XML Doc to DOM Object
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            InputStream inputStream = new ByteArrayInputStream(xmlDoc.getBytes());
            DocumentBuilder domBuilder = builderFactory.newDocumentBuilder();
            xmlDocument = domBuilder.parse(inputStream);
            xPath = XPathFactory.newInstance().newXPath();

    }

    // get the SAML Assertion from the response
    public String getToken() {

        String token = "";

        try {
            // local-name() ignores namespace prefixes, so a prefixed or default-namespaced
            // Assertion both match, and the leading // searches the whole tree, including nested
            // elements.
            NodeList samlNodes = (NodeList) xPath.evaluate("//*[local-name() = 'Assertion']", xmlDocument, XPathConstants.NODESET);
            Log.i("TOKEN RESPONSE COUNT", "" + samlNodes.getLength());

            // Only the first match is serialized; any further assertions show up in the logged
            // count but are not returned.
            Node samlNode = samlNodes.item(0);
            token = RequestUtil.nodeToString(samlNode);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return token;
    }
}
