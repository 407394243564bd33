/*
 * Stand-in for kSOAP2 (org.ksoap2.serialization), which no registry here serves: writes the values of
 * one Java type that an envelope maps to an XML type.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
