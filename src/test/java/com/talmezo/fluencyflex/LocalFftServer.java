package com.talmezo.fluencyflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexMhaLoginService;
import com.talmezo.fluencyflex.gui.settings.EULAActivity;
import com.talmezo.fluencyflex.gui.startup.MhaLoginActivity;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The servers of the LOCAL connection on 127.0.0.1: the identity provider, the federation provider
 * and FFT, which hold one account with its facility and jobs and answer each request from what it
 * carries; anything else gets a SOAP fault.
 */
public class LocalFftServer implements Closeable {

    public static final String ACCOUNT = "nurse.ratched";
    public static final String PASSWORD = "s3cret&<pw>";
    private static final String FACILITY = "<cfId>7</cfId><adtCompanyId>70</adtCompanyId><name>St. Elsewhere</name><createJobsEnabledFlag>true</createJobsEnabledFlag>"
            + "<adtSearchConfiguration><availableSearch><name>Patient name</name><identifier>PATIENT_NAME</identifier><searchField><id>1</id>"
            + "<name>Last name</name><type>string</type><hl7Identifier><segment>PID</segment><field>5</field><component>1</component>"
            + "</hl7Identifier></searchField></availableSearch></adtSearchConfiguration>";
    /** The account's jobs: id, workflow state, patient's last name, first name and MRN. */
    private static final String[][] JOBS = {{"J-1001", "AWAITING_SIGNATURE", "Doe", "Jane", "00450"}, {"J-1002", "DRAFT", "Roe", "Rick", "00451"}};
    public final String session = UUID.randomUUID().toString();
    /** The jobs returned to FFT, each as its id and return type. */
    public final List<String> returns = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalFftServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("fluencyflex.local.url", "http://127.0.0.1:" + server.getAddress().getPort());
        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setConnectionValue(Connections.LOCAL);
        // The OS name is read from Build.VERSION_CODES' int fields, to which Robolectric adds an Object one.
        Field osVersion = FlexMhaLoginService.class.getDeclaredField("OS_VERSION");
        osVersion.setAccessible(true);
        osVersion.set(null, "Android15,SDK:35,VANILLA_ICE_CREAM");
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("fluencyflex.local.url");
    }

    /** Signs the account in through the login form, accepts the EULA and returns the intent that opens the next screen. */
    public static Intent signIn() throws InterruptedException {
        MhaLoginActivity login = Robolectric.buildActivity(MhaLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mha_login_username)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.mha_login_password)).setText(PASSWORD);
        login.findViewById(R.id.mha_login_sign_in_button).performClick();

        ShadowActivity shadow = shadowOf(login);
        Intent eula = null;
        for (int i = 0; i < 200 && eula == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            eula = shadow.getNextStartedActivity();
        }
        assertNotNull("the login did not finish", eula);
        assertEquals(EULAActivity.class.getName(), eula.getComponent().getClassName());
        shadow.receiveResult(eula, 1, null);
        return shadow.getNextStartedActivity();
    }

    /** The texts a view shows, its children's included. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String reply = null;
        if (path.endsWith("/FFTSTS/service.svc/UserName")) {
            // The STS issues an assertion for the named user when the password matches.
            String user = unescape(find(request, "o:Username"));
            reply = PASSWORD.equals(unescape(find(request, "o:Password"))) && find(request, "IdentityProvider").equals("LOCAL_KEY")
                    ? "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><trust:RequestSecurityTokenResponseCollection"
                            + " xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\"><trust:RequestSecurityTokenResponse>"
                            + "<trust:RequestedSecurityToken><saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                            + "<saml2:Subject><saml2:NameID>" + user + "</saml2:NameID></saml2:Subject></saml2:Assertion>"
                            + "</trust:RequestedSecurityToken><trust:RequestedProofToken><trust:BinarySecret>c2VjcmV0</trust:BinarySecret>"
                            + "</trust:RequestedProofToken></trust:RequestSecurityTokenResponse></trust:RequestSecurityTokenResponseCollection>"
                            + "</s:Body></s:Envelope>"
                    : "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><s:Fault><s:Code><s:Value>s:AuthFailed"
                            + "</s:Value></s:Code><s:Reason><s:Text>The user name or password is incorrect.</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>";
        } else if (path.endsWith("/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256")) {
            // The federation provider re-issues the presented assertion's subject for the FFT service.
            reply = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>"
                    + "<trust:RequestSecurityTokenResponse xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
                    + "<trust:RequestedSecurityToken><saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\">"
                    + "<saml:Audience>" + find(request, "a:Address") + "</saml:Audience>"
                    + "<saml:NameIdentifier>" + find(request, "saml2:NameID") + "</saml:NameIdentifier></saml:Assertion>"
                    + "</trust:RequestedSecurityToken></trust:RequestSecurityTokenResponse></s:Body></s:Envelope>";
        } else if (request.contains("flexSAMLLoginRequest")) {
            // FFT opens a session for the user named in the exchanged token.
            String token = new String(Base64.decode(find(request, "samlToken"), Base64.DEFAULT), StandardCharsets.UTF_8);
            String user = find(token, "saml:NameIdentifier");
            reply = soap11("<loginSuccessFlag>true</loginSuccessFlag><changePassword>false</changePassword>"
                    + "<showForceLogout>false</showForceLogout><authKey><httpUsername>" + user + "</httpUsername><httpPassword>" + session
                    + "</httpPassword><clientFacilityId>7</clientFacilityId></authKey><loggedInPhysician><userId>" + user
                    + "</userId><lastName>Ratched</lastName><firstName>Mildred</firstName><accessCode/><addressLine1/><addressLine2/>"
                    + "<addressLine3/><addressLine4/><clientUserCode/><country/><credentials/><email/><externalESignFlag/><fax/><telephone/>"
                    + "<middleInitial/><mnemonic/><postalCode/><prefix/><residentFlag/><spelling/><suffix/><specialty/><auto/><isAddressee/>"
                    + "</loggedInPhysician>");
        } else if (("Basic " + Base64.encodeToString((ACCOUNT + ":" + session).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply = answerSession(request);
        }
        int status = 200;
        if (reply == null) {
            status = 500;
            reply = soap11Fault("not served here");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.contains("/fft/") ? "text/xml; charset=utf-8" : "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The calls of a signed-in session; null for one not served. */
    private String answerSession(String request) {
        if (request.contains("getSettingsRequest")) {
            return soap11("<setting><name>CanUseFESR</name><value>false</value></setting>"
                    + "<setting><name>AllowOptionalDictatedFor</name><value>false</value></setting>");
        } else if (request.contains("getCreationClientFacilitiesRequest")) {
            return soap11("<clientFacility>" + FACILITY + "</clientFacility>");
        } else if (request.contains("getDelegateInboxRequest")) {
            return soap11("");
        } else if (request.contains("getInboxRequest")) {
            // The jobs in the requested workflow states.
            List<String> states = findAll(request, "jobWorkflowState");
            StringBuilder jobs = new StringBuilder();
            for (String[] job : JOBS) {
                if (states.contains(job[1])) {
                    jobs.append(jobSummary(job));
                }
            }
            return soap11(jobs.toString());
        } else if (request.contains("getDeficiencySummaryRequest") && "7".equals(find(request, "companyId"))) {
            // The facility's one worktype: its jobs awaiting signature are to sign, its drafts' visits still to dictate.
            return soap11("<worktypeDeficiency><WorktypeId>3</WorktypeId><WorktypeName>Discharge summary</WorktypeName><WorktypeNumber>30</WorktypeNumber>"
                    + "<ToSignCount>" + deficient("AWAITING_SIGNATURE", false).size() + "</ToSignCount><ToDictateCount>"
                    + deficient("DRAFT", false).size() + "</ToDictateCount></worktypeDeficiency>");
        } else if (request.contains("getJobDeficienciesRequest") && "7".equals(find(request, "companyId")) && "3".equals(find(request, "worktypeId"))) {
            return soap11(String.join("", deficient("AWAITING_SIGNATURE", true)));
        } else if (request.contains("getWorktypeDeficienciesRequest") && "7".equals(find(request, "companyId")) && "3".equals(find(request, "worktypeId"))) {
            return soap11(String.join("", deficient("DRAFT", false)));
        } else if (request.contains("getScheduleRequest") && ACCOUNT.equals(find(request, "userId"))) {
            // The account sees the first job's patient every day at nine, one appointment a day from "from" to "to".
            StringBuilder appointments = new StringBuilder();
            for (LocalDate day = LocalDate.parse(find(request, "from")); !day.isAfter(LocalDate.parse(find(request, "to"))); day = day.plusDays(1)) {
                appointments.append("<appointment><appointmentId>").append(day.toString().replace("-", "")).append("</appointmentId><startDateTime>")
                        .append(day).append("T09:00:00.000</startDateTime><endDateTime>").append(day).append("T09:30:00.000</endDateTime>")
                        .append("<documentCreated>false</documentCreated>").append(patient(JOBS[0][2], JOBS[0][3], JOBS[0][4])).append("</appointment>");
            }
            return soap11("<schedule><userId>" + ACCOUNT + "</userId><scheduleId>1</scheduleId>" + appointments + "</schedule>");
        } else if (request.contains("searchForPatientRequest") && "7".equals(find(request, "companyId"))) {
            // The facility's patients whose last name, first name or MRN (PID-5.1, 5.2, 3.1) start with each searched value.
            StringBuilder patients = new StringBuilder();
            for (String[] job : JOBS) {
                boolean matches = true;
                for (String input : findAll(request, "inputAdtData")) {
                    String field = find(input, "field") + "." + find(input, "component");
                    String value = field.equals("5.1") ? job[2] : field.equals("5.2") ? job[3] : field.equals("3.1") ? job[4] : "";
                    matches &= value.toLowerCase().startsWith(find(input, "value").toLowerCase());
                }
                if (matches) {
                    patients.append(patient(job[2], job[3], job[4]));
                }
            }
            return soap11(patients.toString());
        } else if (request.contains("preReturnJobRequest") && !request.contains("<textFile") && !request.contains("<audioFile") && job(find(request, "jobId")) != null) {
            // A return that brings no files needs no upload.
            return soap11("<jobId>" + find(request, "jobId") + "</jobId>");
        } else if (request.contains("returnJobRequest") && "SIGN".equals(find(request, "returnType")) && job(find(request, "jobId")) != null) {
            // The job is signed at the next version.
            returns.add(find(request, "jobId") + " " + find(request, "returnType"));
            return soap11("<textVersion>1</textVersion><jobVersion>" + (Integer.parseInt(find(request, "jobVersion")) + 1)
                    + "</jobVersion><jobWorkflowState>SIGNED</jobWorkflowState>");
        } else if (request.contains("getJobRequest")) {
            // The named job's details: dictated without text, with its patient's MRN.
            String jobId = find(request, "jobId");
            for (String[] job : JOBS) {
                if (job[0].equals(jobId)) {
                    return soap11("<job><jobId>" + jobId + "</jobId><dictationJobId>" + jobId + "</dictationJobId><jobVersion>1</jobVersion>"
                            + "<audioLength>0</audioLength><bodyText/><noteText/><stat>false</stat><adtDataItem><displayName>MRN</displayName>"
                            + "<readOnly>true</readOnly><mandatory>false</mandatory><mergeResult/><value>" + job[4] + "</value><ordinal>1</ordinal>"
                            + "<highlighted>false</highlighted><hl7Identifier><segment>PID</segment><field>3</field><component>1</component>"
                            + "</hl7Identifier></adtDataItem></job>");
                }
            }
        }
        return null;
    }

    /** The jobs in that state, each as a late job or as its patient's visit still to dictate. */
    private static List<String> deficient(String state, boolean asJob) {
        List<String> deficient = new ArrayList<>();
        for (String[] job : JOBS) {
            if (job[1].equals(state)) {
                deficient.add(asJob ? "<jobDeficiency>" + jobSummary(job) + "<tatIndicator><MinsLate>1500</MinsLate><Severity>High</Severity></tatIndicator></jobDeficiency>"
                        : "<visitDeficiency><patientVisit>" + patient(job[2], job[3], job[4]).replaceAll("</?patient>", "") + "</patientVisit></visitDeficiency>");
            }
        }
        return deficient;
    }

    private static String jobSummary(String[] job) {
        return "<jobSummary><clientFacility>" + FACILITY + "</clientFacility>"
                + "<worktype><reportId>3</reportId><reportName>Discharge summary</reportName><reportNumber>30</reportNumber><minAddressees/><maxAddressees/></worktype>"
                + patient(job[2], job[3], job[4]) + "<jobId>" + job[0] + "</jobId><jobVersion>1</jobVersion>"
                + "<jobWorkflowState>" + job[1] + "</jobWorkflowState><stat>false</stat></jobSummary>";
    }

    private static String[] job(String jobId) {
        for (String[] job : JOBS) {
            if (job[0].equals(jobId)) {
                return job;
            }
        }
        return null;
    }

    /** A patient with one visit at the facility. */
    private static String patient(String lastName, String firstName, String mrn) {
        return "<patient><patientId>P" + mrn + "</patientId><age>41</age><firstName>" + firstName + "</firstName><lastName>" + lastName
                + "</lastName><middleName/><gender>F</gender><mrn>" + mrn + "</mrn><visit><visitNumber>V" + mrn + "</visitNumber>"
                + "<visitId/><encounterId/><clientFacilityId>7</clientFacilityId><bed/><chiefComplaint/><room/><pointOfCare/><patientType/>"
                + "<context><name>visitNumber</name><value>V" + mrn + "</value></context></visit></patient>";
    }

    private static String find(String xml, String tag) {
        List<String> all = findAll(xml, tag);
        return all.isEmpty() ? "" : all.get(0);
    }

    /** The texts of every element of that name, with or without a prefix. */
    private static List<String> findAll(String xml, String tag) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + tag + "(?: [^>]*)?>(.*?)</(?:\\w+:)?" + tag + ">", Pattern.DOTALL).matcher(xml);
        List<String> all = new ArrayList<>();
        while (matcher.find()) {
            all.add(matcher.group(1));
        }
        return all;
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String soap11(String content) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:response xmlns:ns2=\"http://www.vendor.example/services/v1/flex\">" + content + "</ns2:response></soap:Body></soap:Envelope>";
    }

    private static String soap11Fault(String reason) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + reason + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }
}
