/*
 * Stand-in for kSOAP2 (org.ksoap2.serialization), which no registry here serves: the name, namespace,
 * type and value of one property of a SoapObject. Only the members that the app calls.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class OBJECT_CLASS = Object.class;

    public String name;
    public String namespace;
    public Object type = OBJECT_CLASS;
    public Object value;

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public Object getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + " : " + value;
    }
}
