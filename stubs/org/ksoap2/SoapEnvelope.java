/*
 * Stand-in for kSOAP2 (org.ksoap2), which no registry here serves: a SOAP 1.1 envelope that writes its
 * body with an XmlSerializer and reads a response body (or a Fault) with an XmlPullParser.
 * Written from the app's callers.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The response body: its first element, or a SoapFault. */
    public Object bodyIn;
    /** The request body. */
    public Object bodyOut;
    public String env = ENV;
    public String enc = ENC;
    public String xsd = XSD;
    public String xsi = XSI;

    /** Only SOAP 1.1 (VER11) is written and read. */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header");
        writer.endTag(env, "Header");
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    /** Writes bodyOut; the serialization envelope knows how. */
    public void writeBody(XmlSerializer writer) throws IOException {
    }

    /** Reads a whole response envelope; bodyIn becomes the first body element or a SoapFault. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        parser.nextTag();
        if (parser.getName().equals("Header")) {
            skipElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, null, "Body");
        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("Fault")) {
                SoapFault fault = new SoapFault();
                fault.parse(parser);
                bodyIn = fault;
            } else {
                bodyIn = parseBody(parser);
            }
        }
    }

    /** Reads the first body element, the parser standing on its start tag. */
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        skipElement(parser);
        return null;
    }

    /** Skips the element whose start tag the parser stands on, leaving it on the end tag. */
    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
