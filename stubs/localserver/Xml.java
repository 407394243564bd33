/*
 * Part of the stand-ins for the app's outside servers: reading the elements of a request and
 * writing the SOAP envelopes and faults the servers answer with.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Xml {

    private static final Pattern BODY_ELEMENT = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)");

    private Xml() {
    }

    /** The text of the first element of that name, with or without a prefix; "" if there is none. */
    public static String find(String xml, String tag) {
        List<String> all = findAll(xml, tag);
        return all.isEmpty() ? "" : all.get(0);
    }

    /** The texts of every element of that name, with or without a prefix. */
    public static List<String> findAll(String xml, String tag) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + tag + ">", Pattern.DOTALL).matcher(xml);
        List<String> all = new ArrayList<>();
        while (matcher.find()) {
            all.add(matcher.group(1));
        }
        return all;
    }

    /** The local name of the SOAP body's first element; "" if there is none. */
    public static String bodyElement(String envelope) {
        Matcher matcher = BODY_ELEMENT.matcher(envelope);
        return matcher.find() ? matcher.group(1) : "";
    }

    public static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A SOAP 1.1 reply whose response element holds that content. */
    public static String soap11(String content) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:response xmlns:ns2=\"http://www.vendor.example/services/v1/flex\">" + content + "</ns2:response></soap:Body></soap:Envelope>";
    }

    public static String soap11Fault(String reason) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escape(reason) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    /** A SOAP 1.2 fault with that code value (e.g. s:AuthFailed) and reason. */
    public static String soap12Fault(String code, String reason) {
        return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><s:Fault><s:Code><s:Value>" + code
                + "</s:Value></s:Code><s:Reason><s:Text>" + escape(reason) + "</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>";
    }
}
