/*
 * Stand-in for kSOAP2 (org.ksoap2.transport), which no registry here serves: posts a SOAP 1.1 envelope
 * as text/xml over HttpURLConnection and parses the reply (200, or 500 carrying a Fault) into the
 * envelope. Written from the app's callers.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    /** Keeps responseDump. */
    public boolean debug;
    public String responseDump;
    private final String url;
    private final int timeout;
    private int readTimeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
        this.readTimeout = timeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /** Sends the envelope; the reply's body lands in envelope.bodyIn. Returns the reply's headers. */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Only these two headers and the caller's go out, while kSOAP2 also sends its own
        // User-Agent and Accept-Encoding: gzip.
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
        if (headers != null) {
            for (Object header : headers) {
                HeaderProperty property = (HeaderProperty) header;
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        connection.setFixedLengthStreamingMode(request.size());
        try (OutputStream out = connection.getOutputStream()) {
            request.writeTo(out);
        }

        int status = connection.getResponseCode();
        // The body is kept exactly as received, with no gzip decoding, while kSOAP2 unpacks a
        // gzip-encoded reply.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    response.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        if (debug) {
            responseDump = response.toString("UTF-8");
        }
        String contentType = connection.getContentType();
        if (status != HttpURLConnection.HTTP_OK
                && !(status == HttpURLConnection.HTTP_INTERNAL_ERROR && contentType != null && contentType.contains("xml"))) {
            throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
        }

        List<HeaderProperty> responseHeaders = new ArrayList<HeaderProperty>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            for (String value : entry.getValue()) {
                responseHeaders.add(new HeaderProperty(entry.getKey(), value));
            }
        }
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(response.toByteArray()), null);
        envelope.parse(parser);
        return responseHeaders;
    }
}
