/*
 * A ksoap2 marshal, generic over one enum type, that the envelope uses for that enum's values
 * under the XSD type name passed to the constructor.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the constants of an enum as their text (toString, e.g. "S" for a SourceType).
 */
public class MarshalEnum<T extends Enum<T>> implements Marshal {

    private final Class<T> enumClass;
    private final String typeName;

    public MarshalEnum(Class<T> enumClass, String typeName) {
        this.enumClass = enumClass;
        this.typeName = typeName;
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        // Uses toString, not name(), so an enum whose toString is overridden is sent as that text.
        writer.text(instance.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, typeName, enumClass, this);
    }
}
