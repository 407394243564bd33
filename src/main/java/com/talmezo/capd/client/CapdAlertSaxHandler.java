/*
 * Builds a list of CapdAlert objects from CAPD alert XML as a SAX parser reports each element. An
 * "entries" start creates the list, each "mm:alert" start creates a new current alert and appends
 * it, and the nested elements that follow fill in that current alert. When an "mm:alert" ends, an
 * "HCC" category is refined using the alert's raw text. Element order matters: "entries" must come
 * before any alert, "mm:binding" before "mm:narrativeBinding", and "mm:evidence" before "mm:code",
 * because each later element adds to a list the earlier one created. Any exception is logged and
 * rethrown as a SAXException, which stops the parse.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.StringUtils;
import com.talmezo.utils.ThrowableUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class CapdAlertSaxHandler extends DefaultHandler {
    private static final Logger logger = Logger.getLogger("CapdAlertSaxHandler");
    /**
     * The alert date, id, source id and callbacks given to the constructor are passed to every
     * CapdAlert this handler creates.
     */
    private final Date alertDate;
    private final int alertId;
    private final String sourceId;
    private final CapdServiceCallbacks callbacks;
    /**
     * The alert that nested elements write into; it stays set after its closing tag until the next
     * "mm:alert" starts.
     */
    private CapdAlert currentAlert;
    /**
     * Stays null until an "entries" element starts, so getAlerts returns null for a document
     * without one.
     */
    private List<CapdAlert> alerts = null;

    CapdAlertSaxHandler(int alertId, String sourceId, Date alertDate, CapdServiceCallbacks callbacks) {
        this.alertDate = alertDate;
        this.alertId = alertId;
        this.sourceId = sourceId;
        this.callbacks = callbacks;
    }

    /**
     * Trims the value and ignores case, so "TRUE" and "yes" count as set, " false " does not, and
     * null or "" count as not set.
     */
    private static boolean isFlagSet(String value) {
        return !StringUtils.isNullOrEmpty(value) && !"false".equalsIgnoreCase(value.trim());
    }

    /**
     * Meant to be read after parsing; it returns the handler's own list, not a copy.
     */
    List<CapdAlert> getAlerts() {
        if (alerts == null) {
            logger.warning("Alerts are null because the SAX Parser didn't yet start");
        }
        return alerts;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        try {
            // n.b. This is the end of this alert, so there won't be any more alert callbacks.
            // So it's safe to put this here.
            if (currentAlert != null && "mm:alert".equals(qName)) {
                // Only the exact category "HCC" is refined: with empty raw text it becomes "HCC
                // Summary", otherwise "HCC Review". A category set later by mm:message replaces
                // "HCC", so those alerts skip this step.
                if ("HCC".equals(currentAlert.getCategory())) {
                    if (StringUtils.isNullOrEmpty(currentAlert.getRawText())) {
                        currentAlert.setCategory("HCC Summary");
                    } else {
                        currentAlert.setCategory("HCC Review");
                    }
                }
            }
        } catch (Exception ex) {
            // Any runtime failure is wrapped in a SAXException so the parser stops instead of
            // carrying on with a half-built alert.
            logger.severe(String.format("An error occurred when parsing CAPD Alert XML. To fix, please contact Example Vendor: %s\n%s", ex.getMessage(), ThrowableUtils.getStackTraceAsString(ex)));
            throw new SAXException("An error occurred when parsing CAPD Alert XML", ex);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        try {
            // Cases match the qualified name, including the literal "mm:" prefix; elements with
            // any other name are ignored.
            switch (qName) {
                case "entries":
                    // A second "entries" element replaces the list, dropping the alerts collected
                    // so far.
                    alerts = new ArrayList<>();
                    break;
                case "mm:alert":
                    currentAlert = new CapdAlert(alertId, sourceId, alertDate, callbacks);
                    // Throws if no "entries" element came first, because the list is still null;
                    // the catch below turns that into a SAXException.
                    alerts.add(currentAlert);
                    break;
                case "mm:binding":
                    ArrayList<CapdNarrativeBinding> bindings = new ArrayList<>();
                    // Each mm:binding element starts a fresh, empty binding list for the current
                    // alert.
                    currentAlert.setBindings(bindings);
                    break;
                case "mm:narrativeBinding":
                    // Attribute values are passed in the constructor's order: left text, right
                    // text, text, then path.
                    CapdNarrativeBinding binding = new CapdNarrativeBinding(
                            attributes.getValue("leftText"), attributes.getValue("rightText"),
                            attributes.getValue("text"), attributes.getValue("path"));
                    currentAlert.getBindings().add(binding);
                    break;
                case "mm:evidence":
                    // Each mm:evidence element replaces the alert's code list, so codes from an
                    // earlier evidence element on the same alert are dropped.
                    currentAlert.setClassifiedCodes(new ArrayList<CapdAlertEvidenceCode>());
                    String type = attributes.getValue("type");
                    String code = attributes.getValue("code");
                    String name = attributes.getValue("name");
                    // A name alone is not enough: the code entry is added only when the type or
                    // the code is non-empty.
                    if (!StringUtils.isNullOrEmpty(type) || !StringUtils.isNullOrEmpty(code)) {
                        CapdAlertEvidenceCode evidenceCode = new CapdAlertEvidenceCode(type, code, name);
                        currentAlert.getClassifiedCodes().add(evidenceCode);
                    }
                    break;
                case "mm:code":
                    // mm:code maps codeSystemName, code and displayName to the evidence type, code and name.
                    CapdAlertEvidenceCode mmcode = new CapdAlertEvidenceCode(attributes.getValue("codeSystemName"), attributes.getValue("code"), attributes.getValue("displayName"));
                    // Adds to the list created by mm:evidence, so an mm:code without one before it
                    // fails.
                    currentAlert.getClassifiedCodes().add(mmcode);
                    break;
                case "mm:props":
                    // Any non-empty value other than "false" counts as true.
                    currentAlert.setSatisfied(isFlagSet(attributes.getValue("satisfied")));
                    currentAlert.setSilent(isFlagSet(attributes.getValue("silent")));
                    // hcc shows up as props->hcc=”true” and category is also general to those alerts.
                    // e.g. category=”HCC”
                    // so i'll start off setting the category to hcc, and then if we see a valid category
                    // well then that supercedes.
                    if (isFlagSet(attributes.getValue("hcc"))) {
                        currentAlert.setCategory("HCC");
                    }
                    break;
                case "mm:message":
                    CapdAlert alert = currentAlert;
                    alert.setTitle(attributes.getValue("title"));
                    alert.setCode(attributes.getValue("code"));
                    alert.setText(attributes.getValue("text"));
                    String priority = attributes.getValue("priority");
                    // A missing or empty priority defaults to "NORMAL".
                    if (StringUtils.isNullOrEmpty(priority)) {
                        priority = "NORMAL";
                    }
                    alert.setPriority(priority);
                    String category = attributes.getValue("category");
                    // HCC alerts may have no category here; they keep the one set from mm:props
                    if (StringUtils.isNullOrEmpty(category)) {
                        // An empty category on an alert already marked "HCC" keeps that category
                        // without a warning; any other alert is logged.
                        if (!"HCC".equals(alert.getCategory())) {
                            logger.warning("category is null. Hopefully because this is an HCC message");
                        }
                    } else {
                        // A non-empty category here overrides the "HCC" set from mm:props.
                        alert.setCategory(category);
                    }
                    break;
            }
        } catch (Exception ex) {
            logger.severe(String.format("An error occurred when parsing CAPD Alert XML. To fix, please contact Example Vendor: %s\n%s", ex.getMessage(), ThrowableUtils.getStackTraceAsString(ex)));
            throw new SAXException("An error occurred when parsing CAPD Alert XML", ex);
        }
    }
}
