/*
 * Stand-in for kSOAP2 (org.ksoap2), which no registry here serves: a SOAP 1.1 Fault read from a response
 * body. The detail element's content is kept as a kXML2 kdom Node. Written from the app's callers.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    public String faultstring;
    public Node detail;

    /** Reads a Fault element; the parser stands on its start tag and is left on its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("detail")) {
                detail = new Node();
                parser.next();
                detail.parse(parser);
            } else if (name.equals("faultstring")) {
                faultstring = parser.nextText();
            } else {
                SoapEnvelope.skipElement(parser);
            }
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault: " + faultstring;
    }
}
