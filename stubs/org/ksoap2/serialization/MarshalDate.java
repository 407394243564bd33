/*
 * Stand-in for kSOAP2 (org.ksoap2.serialization), which no registry here serves: java.util.Date as
 * xsd:dateTime in ISO 8601.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDate implements Marshal {

    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(IsoDate.dateToString((Date) instance, IsoDate.DATE_TIME));
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "dateTime", Date.class, this);
    }
}
