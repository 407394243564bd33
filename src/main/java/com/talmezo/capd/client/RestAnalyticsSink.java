/*
 * Stores session metadata through the CapdServiceCallbacks setters and posts it, together with the
 * alert analytics maps, in one JSON body to the usage analysis endpoint. The setters only store
 * values; submitRequest reads whatever they hold at call time. String fields still null are left
 * out of the body, since org.json's put removes a key whose value is null.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.rest.RestClient;
import com.talmezo.utils.rest.RestClientFailureResult;
import com.talmezo.utils.rest.RestClientSuccessfulResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RestAnalyticsSink implements CapdServiceCallbacks {

    private static final Logger logger = Logger.getLogger("RestClientAnalytics");


    private final RestClient restClient;

    private final CapdUsername username;
    private final String computerName;
    private final String processName;

    // metadata to be sent
    private String capdInstanceId;
    private String patientMrn;
    private String patientEncounterId;
    private String hostingApplicationName;
    private String hostingApplicationVersion;
    private String narrative;
    private String documentId;
    private int requestId;


    RestAnalyticsSink(RestClient restClient, CapdUsername username) {
        this.restClient = restClient;
        this.username = username;

        // COMPUTERNAME is checked first, then HOSTNAME; if neither is set computerName is null and
        // ComputerName is left out of the body.
        Map<String, String> env = System.getenv();
        if (env.containsKey("COMPUTERNAME")) { // windows
            this.computerName = env.get("COMPUTERNAME");
        } else {
            this.computerName = env.get("HOSTNAME");
        }
        this.processName = ""; // no process name is reported
    }

    @Override
    public void setAuthorOid(String capdInstanceId) {
        // Sent as CapdInstanceIdentity; SessionCreatedCallback passes the id requested in
        // startSession here.
        this.capdInstanceId = capdInstanceId;
    }

    @Override
    public void setLocation(String patientMrn) {
        // Sent as PatientMrn; SessionCreatedCallback passes the mmCapdPatientId context value.
        this.patientMrn = patientMrn;
    }

    @Override
    public void setUsername(String patientEncounterId) {
        // Sent as PatientEncounterId; fed the mmCapdPatientEncounterId context value.
        this.patientEncounterId = patientEncounterId;
    }

    @Override
    public void setTitle(String hostingApplicationName) {
        // Sent as HostingApplicationName; fed the mmCapdApplicationName context value.
        this.hostingApplicationName = hostingApplicationName;
    }

    @Override
    public void setCode(String hostingApplicationVersion) {
        // Sent as HostingApplicationVersion; fed the mmCapdApplicationVersion context value.
        this.hostingApplicationVersion = hostingApplicationVersion;
    }

    @Override
    public void setText(String narrative) {
        // Set after each successful PUT to the section texts joined with newlines.
        this.narrative = narrative;

    }

    @Override
    public void onSessionId(String documentId) {
        // Sent as both DocumentIdentity and CatalystTriggerId; receives the session id from the
        // start response.
        this.documentId = documentId;
    }

    @Override
    public void onResponseCode(int requestId) {
        // Receives the submission number and is sent as ClientRequestId; an int, so it is sent as
        // 0 before the first submission.
        this.requestId = requestId;
    }

    @Override
    public void submitRequest(List<Map<String, Object>> alerts, final CallbackFunction<Void> onSuccess, final CallbackFunction<RestClientFailureResult> onFailure) {
        // Null or empty lists return without calling either callback.
        if (alerts == null || alerts.isEmpty()) {
            logger.fine("Not posting analytics to backend because the list of analytical data is empty.");
            return;
        }

        // new JSONArray(collection) wraps each map as a JSONObject.
        JSONArray alertsJSON = new JSONArray(alerts);

        JSONObject params = new JSONObject();
        try {
            params.put("CapdInstanceIdentity", this.capdInstanceId);
            params.put("DocumentIdentity", this.documentId);
            params.put("CatalystTriggerId", this.documentId);
            params.put("ClientRequestId", this.requestId);
            params.put("Narrative", this.narrative);
            params.put("PasteDetected", false);
            params.put("DisplayMessageBalloon", true);
            params.put("Account", this.username.toString());
            params.put("HostingApplicationVersion", this.hostingApplicationVersion);
            params.put("HostingApplicationName", this.hostingApplicationName);
            params.put("ComputerName", this.computerName);
            params.put("ProcessName", this.processName);
            // getImplementationVersion reads the package manifest and is null, so left out, when
            // no Implementation-Version is present.
            params.put("EchoClientVersion", this.getClass().getPackage().getImplementationVersion());
            params.put("ClientLanguage", "java");
            params.put("AuthorLogin", this.username.toString());
            params.put("AuthorOid", this.username.getAuthorOid());
            params.put("PatientMrn", this.patientMrn);
            params.put("PatientEncounterId", this.patientEncounterId);
            Locale currentLocale = Locale.getDefault();
            // Uses display names rather than codes, e.g. English-United States for en_US under an
            // English default locale.
            params.put("CultureInfo", String.format("%s-%s", currentLocale.getDisplayLanguage(), currentLocale.getDisplayCountry()));
            params.put("Alerts", alertsJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallbackFunction<RestClientSuccessfulResult> restSuccessHandler = new CallbackFunction<RestClientSuccessfulResult>() {
            @Override
            public void call(RestClientSuccessfulResult result) {
                onSuccess.call(null);
                logger.fine("Successfully posted analytics data to backend.");
            }
        };

        // Failures go straight to the caller's callback; success reports null to the caller and
        // then logs.
        this.restClient.post("rest/usageAnalysis/storeUsageData", params, restSuccessHandler, onFailure);
    }

}
