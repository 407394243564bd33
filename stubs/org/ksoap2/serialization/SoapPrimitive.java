/*
 * Stand-in for kSOAP2 (org.ksoap2.serialization), which no registry here serves: a leaf element's text
 * as read from a response.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
