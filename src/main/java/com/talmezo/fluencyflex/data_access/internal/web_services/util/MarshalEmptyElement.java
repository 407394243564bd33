package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes an EmptySoapElement value as an element with no content.
 */
public class MarshalEmptyElement implements Marshal {

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        parser.nextText();
        return EmptySoapElement.get();
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) {
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "anyType", EmptySoapElement.class, this);
    }
}
