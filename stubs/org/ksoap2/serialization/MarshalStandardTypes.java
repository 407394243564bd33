/*
 * Stand-in for kSOAP2 (org.ksoap2.serialization), which no registry here serves: the standard XML
 * schema types that have no plain text form of their own (dates as xsd:dateTime, bytes as
 * xsd:base64Binary).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Base64;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlSerializer;

public class MarshalStandardTypes implements Marshal {

    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(instance instanceof Date ? IsoDate.dateToString((Date) instance, IsoDate.DATE_TIME)
                : Base64.getEncoder().encodeToString((byte[]) instance));
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "dateTime", Date.class, this);
        envelope.addMapping(envelope.xsd, "base64Binary", byte[].class, this);
    }
}
