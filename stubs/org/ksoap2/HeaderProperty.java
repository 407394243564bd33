/*
 * Stand-in for kSOAP2 (org.ksoap2), which no registry here serves: an HTTP header sent with a SOAP call.
 * Only the members that the app calls, written from its callers.
 */
package org.ksoap2;

public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
