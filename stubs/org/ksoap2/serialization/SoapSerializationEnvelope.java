/*
 * Stand-in for kSOAP2 (org.ksoap2.serialization), which no registry here serves: a SOAP envelope that
 * writes a SoapObject tree (values by registered Marshals, else as text) and reads the response body
 * into SoapObjects (elements with children) and SoapPrimitives (text). Written from the app's callers.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** No xsi:type attributes are written (this stand-in writes none either way). */
    public boolean implicitTypes;
    /** Child elements take their parent's namespace instead of none. */
    public boolean dotNet;
    protected boolean addAdornments = true;
    private final Map<Class, Marshal> marshals = new HashMap<Class, Marshal>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /** Values of the given class are written by the marshal. */
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        marshals.put(clazz, marshal);
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyOut;
            String namespace = body.getNamespace() == null ? "" : body.getNamespace();
            writer.startTag(namespace, body.getName());
            writeObjectBody(writer, body);
            writer.endTag(namespace, body.getName());
        }
    }

    private void writeObjectBody(XmlSerializer writer, SoapObject object) throws IOException {
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < object.getPropertyCount(); i++) {
            object.getPropertyInfo(i, info);
            String namespace = info.namespace != null ? info.namespace
                    : dotNet && object.getNamespace() != null ? object.getNamespace() : "";
            writer.startTag(namespace, info.name);
            writeValue(writer, info.value);
            writer.endTag(namespace, info.name);
        }
    }

    private void writeValue(XmlSerializer writer, Object value) throws IOException {
        if (value == null) {
            writer.attribute(xsi, "nil", "true");
            return;
        }
        Class clazz = value instanceof Enum ? ((Enum) value).getDeclaringClass() : value.getClass();
        Marshal marshal = marshals.get(clazz);
        if (marshal != null) {
            marshal.writeInstance(writer, value);
        } else if (value instanceof SoapObject) {
            writeObjectBody(writer, (SoapObject) value);
        } else {
            writer.text(value.toString());
        }
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        Object body = readElement(parser);
        if (body instanceof SoapObject) {
            return body;
        }
        return new SoapObject(parser.getNamespace(), parser.getName());
    }

    /** Reads the element whose start tag the parser stands on: null when nil, else SoapObject or SoapPrimitive. */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(xsi, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                PropertyInfo info = new PropertyInfo();
                info.namespace = parser.getNamespace();
                info.name = parser.getName();
                info.value = readElement(parser);
                object.properties.add(info);
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null) {
            return object;
        }
        return nil ? null : new SoapPrimitive(text.toString());
    }
}
