package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.StringUtils;
import com.talmezo.utils.ThrowableUtils;
import com.talmezo.utils.rest.RestClientFailureResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Data Class used to transfer information
 *
 */
public class CapdAlert implements Comparable<CapdAlert> {
    private static final Logger logger = Logger.getLogger(CapdAlert.class.getSimpleName());

    /**
     * Maps each accepted priority name to a rank, where a higher number means more important.
     */
    private static final Map<String, Integer> COMMON_PRIORITIES = new HashMap<> (3);
    static {
        // Approved Priority Names and their importance
        COMMON_PRIORITIES.put("CRITICAL", 3);
        COMMON_PRIORITIES.put("HIGH", 2);
        COMMON_PRIORITIES.put("NORMAL", 1);
    }

    private CapdAction action;
    private String attributedText;
    private List<CapdNarrativeBinding> bindings;
    private String category;
    private List<CapdAlertEvidenceCode> classifiedCodes;
    private String code;
    private boolean isIgnored;
    private boolean isSatisfied;
    private boolean isSilent;
    private String priority;
    private String rawText;
    private String title;

    /**
     * Original ids and createdDate are fixed at construction. The current ids and lastUpdatedDate
     * can move on through their setters, and the differences between the two feed the analytics
     * timings.
     */
    private final int originalRequestId;
    private int currentRequestId;
    private final String originalSessionId;
    private String currentSessionId;
    private Date createdDate;
    private Date lastUpdatedDate;
    private final CapdServiceCallbacks analyticsService;

    /**
     * Basic Constructor without an analytics service
     * @param originalRequestId request id in which this alert was fetched from
     * @param originalSessionId session id in which this alert was fetched from
     * @param createdDate date in which the CAPD alert was fetched from the CAPD suggestions service
     */
    public CapdAlert(int originalRequestId, String originalSessionId, Date createdDate) {
        // Leaves analyticsService null, so ignore() marks the alert but posts nothing.
        this(originalRequestId, originalSessionId, createdDate, null);
    }

    /**
     * Generates CAPD Alerts from request response xml
     * @param responseJson Response JSON (body contains XML response) to create alerts from
     * @param currentSessionId contains current session id when returned
     * @param createdDate Date assigned to the created alerts
     * @param analyticsService pointer to the relevant analytics service that may be utilized when this CAPD alert is ignored
     *
     * @return CAPD Alerts if parse was successful or null if not
     */
    static List<CapdAlert> createAlerts(String responseJson, String currentSessionId, Date createdDate, CapdServiceCallbacks analyticsService) {

        try {
            JSONObject responseBody = new JSONObject(responseJson);
            Object currentRequestIdValue = responseBody.get("requestId");
            if ((currentRequestIdValue == null) || JSONObject.NULL.equals(currentRequestIdValue) || currentRequestIdValue instanceof String) {
                // A missing or string request id means no alerts are available and fetching should stop
                logger.fine(
                    "Blank response was given, which should signal the CapdClient to stop trying to fetch for new CAPD Alerts.");
                return null;
            }

            int currentRequestId = (Integer)currentRequestIdValue ;
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // Do not resolve external entities from the response
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            // The XML document travels as a string inside the JSON field response.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(responseBody.getString("response").getBytes());
            CapdAlertSaxHandler saxHandler = new CapdAlertSaxHandler(currentRequestId, currentSessionId, createdDate, analyticsService);
            saxParser.parse(inputStream, saxHandler);

            return saxHandler.getAlerts();
        } catch (SAXException | ParserConfigurationException | IOException | JSONException e) {
            // Any parse failure returns null, the same result as a blank response, so callers
            // cannot tell the two apart.
            e.printStackTrace();
            return null;
        }
    }

    private Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Equality uses content and flags only. Request and session ids, dates, bindings and
     * attributedText are left out, so the same alert fetched in two responses compares equal.
     * hashCode must keep using exactly these fields.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // An exact class match is required, so a subclass instance is never equal to a CapdAlert.
        if (o == null || CapdAlert.class != o.getClass()) return false;
        CapdAlert alert = (CapdAlert) o;
        return isSilent() == alert.isSilent() &&
                isSatisfied() == alert.isSatisfied() &&
                isIgnored() == alert.isIgnored() &&
                Objects.equals(getClassifiedCodes(), alert.getClassifiedCodes()) &&
                Objects.equals(getAction(), alert.getAction()) &&
                Objects.equals(getRawText(), alert.getRawText()) &&
                Objects.equals(getTitle(), alert.getTitle()) &&
                Objects.equals(getCode(), alert.getCode()) &&
                Objects.equals(getCategory(), alert.getCategory()) &&
                Objects.equals(getPriority(), alert.getPriority());
    }

    public CapdAction getAction() {
        return action;
    }

    public String getAttributedText() {
        return attributedText;
    }

    public List<CapdNarrativeBinding> getBindings() {
        return bindings;
    }

    public String getCategory() {
        return category;
    }

    public List<CapdAlertEvidenceCode> getClassifiedCodes() {
        return classifiedCodes;
    }

    public String getCode() {
        return code;
    }

    protected int getCurrentRequestId() {
        return currentRequestId;
    }

    protected String getCurrentSessionId() {
        return currentSessionId;
    }

    protected Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    protected int getOriginalRequestId() {
        return originalRequestId;
    }

    protected String getOriginalSessionId() {
        return originalSessionId;
    }

    public String getPriority() {
        return priority;
    }

    public String getRawText() {
        return rawText;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                getClassifiedCodes(),
                getAction(),
                getRawText(),
                getTitle(),
                getCode(),
                getCategory(),
                getPriority(),
                isSilent(),
                isSatisfied(),
                isIgnored()
        );
    }

    /**
     * Marks the alert ignored. When an analytics service is present, it also submits one analytics
     * record and logs the result through the onSuccess and onError callbacks.
     */
    public void ignore(String vcOutcome) {
        // This is set before the record is built, so the posted isVisible value is always false.
        isIgnored = true;
        if (analyticsService != null) {
            CallbackFunction<Void> onSuccess = new CallbackFunction<Void>() {
                @Override
                public void call(Void aVoid) {
                    logger.fine("Successfully posted ignore action to analytics to server for Alert ID" + getCode());
                }
            };
            CallbackFunction<RestClientFailureResult> onError = new CallbackFunction<RestClientFailureResult>() {
                @Override
                public void call(RestClientFailureResult restClientFailureResult) {
                    logger.warning(String.format("Unable to post analytics to server for Alert ID %s.\n%s\n%s",
                        getCode(),
                        restClientFailureResult.getDescription(),
                        restClientFailureResult.getException() != null ? restClientFailureResult.getException().getMessage() +
                            "\n" + ThrowableUtils.getStackTraceAsString(restClientFailureResult.getException()) : ""));
                }
            };

            List<Map<String, Object>> analyticsAlerts = Collections.singletonList(toAnalyticsAlert(vcOutcome));
            analyticsService.submitRequest(analyticsAlerts, onSuccess, onError);
        } else {
            logger.fine("Unable to post CAPD alert because analytics may be null");
        }
    }

    public boolean isIgnored() {
        return isIgnored;
    }

    public boolean isSatisfied() {
        return isSatisfied;
    }

    public boolean isSilent() {
        return isSilent;
    }

    void setAction(CapdAction action) {
        this.action = action;
    }

    void setBindings(List<CapdNarrativeBinding> bindings) {
        this.bindings = bindings;
    }

    void setCategory(String category) {
        this.category = category;
    }

    void setClassifiedCodes(List<CapdAlertEvidenceCode> classifiedCodes) {
        this.classifiedCodes = classifiedCodes;
    }

    void setCode(String code) {
        this.code = code;
    }

    void setCurrentRequestId(int currentRequestId) {
        this.currentRequestId = currentRequestId;
    }

    void setCurrentSessionId(String currentSessionId) {
        this.currentSessionId = currentSessionId;
    }

    protected void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    void setPriority(String priority) {
        this.priority = priority;
    }

    void setSatisfied(boolean satisfied) {
        isSatisfied = satisfied;
    }

    void setSilent(boolean silent) {
        isSilent = silent;
    }

    /**
     * Keeps rawText and attributedText in step. Input that already contains HTML is kept as is;
     * anything else is converted from Markdown.
     */
    protected void setText(String newRawText) {
        this.rawText = newRawText;

        if (StringUtils.containsHtml(newRawText)) { // Does not need to be converted to HTML if already in HTML
            attributedText = newRawText;
        } else {
            attributedText = StringUtils.markdownToHtml(newRawText);
        }
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null or empty vcOutcome is reported with ActionState NoAction and reason Not applicable.
     * Any other value is reported as Ignored, with the outcome as its reason. Both dates must be
     * non-null. For example, a lastUpdatedDate 90500 ms after createdDate gives AlertSecondsActive
     * 90.5, and original request id 4 with current id 7 gives AlertRoundTripsActive 3.
     */
    Map<String, Object> toAnalyticsAlert(String vcOutcome) {
        if (StringUtils.isNullOrEmpty(vcOutcome)) {
            vcOutcome = "NoAction";
        }

        Map<String, Object> object = new HashMap<>();

        object.put("AlertId", getCode());
        object.put("Category", getCategory());
        object.put("TriggerCode", getCode());
        object.put("Name", getTitle());
        object.put("Message", getRawText());
        object.put("Status", "Active");
        object.put("PillMode", "Unknown");
        object.put("DrawerState", "Unknown");
        object.put("AlertScope", "Unknown");
        object.put("detailsViewedByUser", true);
        object.put("EntryMessageType", "Unknown");
        object.put("Silent", isSilent());
        object.put("Satisfied", isSatisfied());
        object.put("isVisible", !isSatisfied() && !isSilent() && !isIgnored());
        object.put("IsContextChangeSafe", true);
        object.put("ActionState", "NoAction".equals(vcOutcome) ? vcOutcome : "Ignored");
        object.put("ActionTakenResult", "No Action Result to Report.");
        object.put("ActionIgnoreReason", "NoAction".equals(vcOutcome) ? "Not applicable" : vcOutcome);
        // Sent as an explicit null entry; HashMap accepts null values.
        object.put("VoiceCommandsExecuted", null);
        // Seconds the alert has been active
        object.put("AlertSecondsActive", (getLastUpdatedDate().getTime() - getCreatedDate().getTime()) / 1000.0);
        // Number of response Request IDs
        object.put("AlertRoundTripsActive", getCurrentRequestId() - getOriginalRequestId());

        return object;
    }

    @Override
    public String toString() {
        return "CapdAlert{" +
            "bindings=" + bindings +
            ", classifiedCodes=" + classifiedCodes +
            ", action=" + action +
            ", rawText='" + rawText + '\'' +
            ", attributedText='" + attributedText + '\'' +
            ", title='" + title + '\'' +
            ", code='" + code + '\'' +
            ", category='" + category + '\'' +
            ", priority='" + priority + '\'' +
            ", isSilent=" + isSilent +
            ", isSatisfied=" + isSatisfied +
            ", isIgnored=" + isIgnored +
            ", originalRequestId=" + originalRequestId +
            ", originalSessionId='" + originalSessionId + '\'' +
            ", currentSessionId='" + currentSessionId + '\'' +
            ", createdDate=" + createdDate +
            ", lastUpdatedDate=" + lastUpdatedDate +
            ", currentRequestId=" + currentRequestId +
            '}';
    }

    /**
     * Current ids and lastUpdatedDate start equal to the originals, so a fresh alert reports zero
     * seconds and zero round trips.
     */
    CapdAlert(int originalRequestId, String originalSessionId, Date createdDate, CapdServiceCallbacks analyticsService) {
        this.originalRequestId = originalRequestId;
        this.currentRequestId = originalRequestId;
        this.originalSessionId = originalSessionId;
        this.currentSessionId = originalSessionId;
        this.createdDate = createdDate;
        this.lastUpdatedDate = createdDate;
        this.analyticsService = analyticsService;
    }

    /**
     * Sort results that were parsed from response
     * @param other other CAPD alert to compare to
     * @return negative if this CAPD Alert should go before, positive if this CAPD Alert should go after, 0 if they are the same
     */
    @Override
    public int compareTo(CapdAlert other) {
        // The priorities of both alerts must be keys of COMMON_PRIORITIES. Any other name, null
        // included, has no entry, and unboxing the result throws NullPointerException. For
        // example, HIGH against NORMAL gives 2 - 1 = 1, which is negated to -1, so HIGH sorts
        // first.
        int priorityComparison = COMMON_PRIORITIES.get(getPriority()) - COMMON_PRIORITIES.get(other.getPriority());
        if (priorityComparison != 0) {
            // Negated so that alerts sort from highest priority to lowest priority
            return -priorityComparison;
        } else {
            // If alerts have the same priority value, we check the category
            if ("Precyse".equals(getCategory()) && !"Precyse".equals(other.getCategory())) {
                // Prioritise any alert originated from Precyse. Put these alerts at the top.
                return -1;
            } else if ("Precyse".equals(other.getCategory()) && !"Precyse".equals(getCategory())) {
                return 1;
            } else {
                // With equal priority and both or neither alert in Precyse, the older alert sorts first.
                // This requires both created dates to be non-null.
                int compareByCreatedDate = getCreatedDate().compareTo(other.getCreatedDate());
                if (compareByCreatedDate != 0) {
                    return compareByCreatedDate;
                }
            }
        }

        // Reached only when priority and created date tie and both or neither alert is Precyse. Title,
        // then code, break the tie, and both must be non-null.
        int compareByTitle = getTitle().compareTo(other.getTitle());

        if (compareByTitle != 0) {
            return compareByTitle;
        }

        return getCode().compareTo(other.getCode());
    }
}
