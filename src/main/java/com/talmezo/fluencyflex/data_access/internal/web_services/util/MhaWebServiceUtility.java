/*
 * Holds one OkHttpClient shared by every caller of getOkHttpClient and turns DOM nodes into
 * strings; both are static, so no instance is needed.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Helpers shared by the identity (MHA) and secured-messaging REST/SOAP calls.
 */
public class MhaWebServiceUtility {

    private static final Logger logger = LoggerFactory.getLogger(MhaWebServiceUtility.class.getSimpleName());

    /**
     * Built once when the class loads, with 30 second connect and read timeouts; sharing one
     * client lets OkHttp reuse its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * Serializes a DOM node (without an XML declaration); null when it cannot be serialized.
     */
    public static String nodeToString(Node node) {
        try {
            // A new transformer per call, since a Transformer is not thread-safe.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without this the output would start with an XML declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            // Failures are logged and reach the caller only as null.
            logger.error("Could not serialize the XML node", e);
            return null;
        }
    }
}
