/*
 * Stand-in for kSOAP2 (org.ksoap2.serialization), which no registry here serves: an element with named,
 * ordered properties (nested SoapObjects, SoapPrimitives read from a response, or values to send).
 * Only the members that the app calls, written from its callers.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    protected String namespace;
    protected String name;
    protected List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        properties.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The first property of that name; a missing one is an error. */
    public Object getProperty(String name) {
        PropertyInfo info = find(name);
        if (info == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return info.value;
    }

    /** The first property of that name, or null when there is none. */
    public Object getPropertySafely(String name) {
        PropertyInfo info = find(name);
        return info == null ? null : info.value;
    }

    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    /** The property's text, or "" when it is missing or empty. */
    public String getPropertySafelyAsString(String name) {
        Object value = getPropertySafely(name);
        return value == null ? "" : value.toString();
    }

    /** The text of a leaf property; "" when it is nil or has child elements. */
    public String getPrimitivePropertyAsString(String name) {
        Object value = getProperty(name);
        return value instanceof SoapPrimitive ? value.toString() : "";
    }

    /** As getPrimitivePropertyAsString, and "" when the property is missing. */
    public String getPrimitivePropertySafelyAsString(String name) {
        return hasProperty(name) ? getPrimitivePropertyAsString(name) : "";
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.value = p.value;
    }

    public PropertyInfo getPropertyInfo(int index) {
        PropertyInfo info = new PropertyInfo();
        getPropertyInfo(index, info);
        return info;
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            buf.append(info.name).append('=').append(info.value).append("; ");
        }
        return buf.append('}').toString();
    }
}
