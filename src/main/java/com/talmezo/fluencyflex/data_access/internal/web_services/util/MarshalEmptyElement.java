/*
 * A ksoap2 marshal that maps EmptySoapElement to the XSD anyType and writes no content for it.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;


import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes an EmptySoapElement value as an element with no content.
 */
public class MarshalEmptyElement implements Marshal {

    /**
     * Writes nothing, so the serializer emits the element with no children or text.
     */
    @Override
    public void writeInstance(XmlSerializer writer, Object instance) {
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "anyType", EmptySoapElement.class, this);
    }
}
