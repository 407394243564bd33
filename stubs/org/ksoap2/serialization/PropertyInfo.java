/*
 * Stand-in for kSOAP2 (org.ksoap2.serialization), which no registry here serves: the name, namespace
 * and value of one property of a SoapObject. Only the members that the app calls.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public String namespace;
    public Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
