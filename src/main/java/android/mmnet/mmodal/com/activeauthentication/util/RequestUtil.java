package android.mmnet.mmodal.com.activeauthentication.util;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML and time helpers for the WS-Trust token request: parse a request into a DOM, write a node
 * back as text, and the Created/Expires times of the request's timestamp.
 */
public class RequestUtil {

    /** How long a token request stays valid after it is created. */
    private static final long REQUEST_LIFETIME_MILLIS = 5 * 60 * 1000;

    /**
     * Parses the XML with namespaces, so a node written back alone keeps the prefixes it uses.
     * Returns null when the text is not well-formed XML.
     */
    public static Document toDom(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The node as XML text, without an XML declaration and without added indentation.
     */
    public static String nodeToString(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Now, in UTC, as an xsd:dateTime such as 2024-01-31T12:00:00.000Z. */
    public static String getNotBeforeDateAndTime() {
        return format(new Date());
    }

    /** Now plus the request lifetime, in the same form as {@link #getNotBeforeDateAndTime()}. */
    public static String getNotOnOrAfterDateAndTime() {
        return format(new Date(System.currentTimeMillis() + REQUEST_LIFETIME_MILLIS));
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
