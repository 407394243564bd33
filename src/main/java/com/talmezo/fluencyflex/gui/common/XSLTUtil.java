/*
 * Runs one XSLT transformation from an XML string to a string result using the platform
 * TransformerFactory. It logs and returns null when the input is null or when building the
 * stylesheet or running the transform fails.
 */
package com.talmezo.fluencyflex.gui.common;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XSLTUtil {

    private static final Logger logger = LoggerFactory.getLogger(XSLTUtil.class.getSimpleName());


    /*
        Applies the given XSLT stylesheet to the XML payload; returns null on failure.
     */
    public static String applyXSLT(String payload, InputStream xsltContent){
        try{
            if(payload==null){
                logger.error("Passed XML was null");
                return null;
            }
            StringReader xmlStringReader = new StringReader(payload);
            StringWriter output = new StringWriter();
            // A new factory and transformer are created on every call, so nothing is shared
            // between calls. The stylesheet stream is read but not closed here, so closing it is
            // the caller's job.
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer
                    = tFactory.newTransformer(
                    new StreamSource(xsltContent));

            // Runtime exceptions other than the two caught types are not caught and reach the
            // caller.
            transformer.transform(new StreamSource(xmlStringReader),
                    new StreamResult(output));

            return output.toString();
        }
       catch(TransformerConfigurationException transformerConfigurationException){
            logger.error("Failed to create XSLT transformer", transformerConfigurationException);
        }

        catch(TransformerException tException ){
            logger.error("failed to apply xslt to the document",tException);
        }
        return null;

    }
}
