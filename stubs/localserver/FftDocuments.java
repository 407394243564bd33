/*
 * Part of the stand-in for FFT: the document operations. Worktypes with their ADT fields and
 * headings, providers and their schedules, patients with their visits (searched and saved to a
 * user's list), jobs created, searched, pre-returned with their files (kept by FileTransferServer
 * under transfer tokens) and returned in every return type, signed jobs unsigned, formatted
 * documents and hand-off reports as PDFs, historical documents, diagnostic reports and push
 * devices. Seeded from the sections of data.json that DocumentData names; what the app sends is
 * kept in memory.
 */
package localserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FftDocuments {

    /** The sections of data.json these operations read. */
    public static class DocumentData {
        /** Jobs besides the sign-in ones: signed documents of the patients' history, other providers' work. */
        public List<LocalState.Job> documentJobs = new ArrayList<>();
        /** Appointments of other providers, as the schedule's. */
        public List<LocalState.Appointment> providerAppointments = new ArrayList<>();
        public List<Provider> providers = new ArrayList<>();
        public List<Visit> visits = new ArrayList<>();
        /** Per user, the visits saved to the user's list, each as MRN and visit number. */
        public Map<String, List<String>> savedPatients = new LinkedHashMap<>();
        /** The ADT fields of every worktype's document, in their order. */
        public List<AdtField> adtFields = new ArrayList<>();
        /** Per worktype id, its preferred headings. */
        public Map<String, List<String>> headings = new LinkedHashMap<>();
        /** The dictated text of jobs: their age and their sections (title to text). */
        public List<JobText> jobTexts = new ArrayList<>();
    }

    public static class Provider {
        public String userId;
        public String firstName;
        public String lastName;
        public String specialty;
        public long companyId;
    }

    public static class Visit {
        public String mrn;
        public String visitNumber;
        public String room;
        public String bed;
        public String chiefComplaint;
        public int admittedDaysAgo;
    }

    public static class AdtField {
        public String displayName;
        public String segment;
        public int field;
        public int component;
        public boolean mandatory;
        public boolean readOnly;
    }

    public static class JobText {
        public String job;
        public int daysAgo;
        public Map<String, String> sections = new LinkedHashMap<>();
    }

    /** What a job carries beyond LocalState.Job: its text, audio, ADT values, copies and creation. */
    public static class JobRecord {
        public volatile byte[] text;
        public volatile String audioToken;
        public volatile long audioSize;
        public volatile String audioSignature = "";
        /** ADT values by HL7 identifier (segment-field.component). */
        public final Map<String, String> adt = new ConcurrentHashMap<>();
        public final List<String> cc = new CopyOnWriteArrayList<>();
        /** The copy recipients that are no providers (no userId), each as the elements sent for it. */
        public final List<String> customCc = new CopyOnWriteArrayList<>();
        public volatile String dictatedFor;
        public volatile boolean stat;
        public volatile String noteText = "";
        public volatile LocalDate created = LocalDate.now();
        public volatile String guid;
    }

    private static final Map<LocalServers, FftDocuments> PARTS = new WeakHashMap<>();

    public final DocumentData data;
    public final FileTransferServer transfer;
    public final Map<String, JobRecord> jobs = new ConcurrentHashMap<>();
    /** Per user, the saved visits, each as MRN and visit number. */
    public final Map<String, Set<String>> saved = new ConcurrentHashMap<>();
    /** The appointments marked as documented elsewhere. */
    public final Set<String> doneExternally = ConcurrentHashMap.newKeySet();
    /** The push devices registered, each as user, token and app id. */
    public final List<String> devices = new CopyOnWriteArrayList<>();
    /** Diagnostic reports by transfer token: "initiated user company" until completed, then "completed". */
    public final Map<String, String> diagnosticReports = new ConcurrentHashMap<>();
    private final LocalState state;

    /** The document part of those servers. */
    public static synchronized FftDocuments of(LocalServers servers) {
        return PARTS.get(servers);
    }

    public static void register(LocalServers servers) throws IOException {
        FftDocuments documents = new FftDocuments(servers);
        synchronized (FftDocuments.class) {
            PARTS.put(servers, documents);
        }
        Fft fft = servers.fft;
        fft.on("getOrgWorktypesRequest", documents::worktypes);
        fft.on("retrieveADTDataRequest", documents::retrieveAdt);
        fft.on("getPreferredHeadingsRequest", documents::headings);
        fft.on("searchPhysiciansStrictRequest", documents::searchPhysicians);
        fft.on("getScheduleRequest", documents::schedule);
        fft.on("setMultiDocumentCreatedExternalRequest", documents::doneExternally);
        fft.on("searchForPatientRequest", documents::searchForPatient);
        fft.on("getPatientsRequest", documents::savedPatients);
        fft.on("addPatientsRequest", documents::addPatients);
        fft.on("removePatientsRequest", documents::removePatients);
        fft.on("createJobRequest", documents::createJob);
        fft.on("searchJobsRequest", documents::searchJobs);
        fft.on("getJobRequest", documents::job);
        fft.on("preReturnJobRequest", documents::preReturn);
        fft.on("returnJobRequest", documents::returnJob);
        fft.on("unsignJobRequest", documents::unsign);
        fft.on("FormatJob", documents::formatJob);
        fft.on("formatJobDetailsRequest", documents::formatJobDetails);
        fft.on("searchJobsMatchingADTRequest", documents::searchJobsMatchingAdt);
        fft.on("GetDocumentsForPatientRequest", documents::documentsForPatient);
        fft.on("GetDocumentRequest", documents::document);
        fft.on("getHandoffReportListRequest", documents::handoffReportList);
        fft.on("getHandoffReportRequest", documents::handoffReport);
        fft.on("initiateDiagnosticReportRequest", documents::initiateDiagnosticReport);
        fft.on("completeDiagnosticReportRequest", documents::completeDiagnosticReport);
        fft.on("registerDeviceRequest", documents::registerDevice);
    }

    private FftDocuments(LocalServers servers) throws IOException {
        state = servers.state;
        transfer = new FileTransferServer(servers);
        Path file = Path.of(System.getProperty("localserver.data", "stubs/localserver/data.json"));
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, DocumentData.class);
        }
        state.jobs.addAll(data.documentJobs);
        state.schedule.addAll(data.providerAppointments);
        for (Map.Entry<String, List<String>> list : data.savedPatients.entrySet()) {
            saved.computeIfAbsent(list.getKey(), user -> ConcurrentHashMap.newKeySet()).addAll(list.getValue());
        }
        for (LocalState.Job job : state.jobs) {
            record(job.id);
        }
        for (JobText text : data.jobTexts) {
            JobRecord record = record(text.job);
            record.created = LocalDate.now().minusDays(text.daysAgo);
            state.job(text.job).authored = record.created + "T09:00:00";
            record.text = cda(text.sections).getBytes(StandardCharsets.UTF_8);
        }
    }

    private JobRecord record(String jobId) {
        return jobs.computeIfAbsent(jobId, id -> new JobRecord());
    }

    // ---- worktypes, ADT, headings, providers

    /** The facility's worktypes. */
    private String worktypes(Fft.Call call) {
        long cfId = Long.parseLong(call.find("cfId"));
        StringBuilder worktypes = new StringBuilder();
        for (LocalState.Worktype worktype : state.worktypes) {
            if (worktype.cfId == cfId) {
                worktypes.append("<worktype><reportId>").append(worktype.id).append("</reportId><reportName>").append(Xml.escape(worktype.name))
                        .append("</reportName><reportNumber>").append(worktype.number).append("</reportNumber><autoPopulateDateOfService>true")
                        .append("</autoPopulateDateOfService><enableDictatedForFlag>true</enableDictatedForFlag><minAddressees>0</minAddressees>")
                        .append("<maxAddressees>5</maxAddressees><enableAddresseeFlag>true</enableAddresseeFlag>")
                        .append("<allowPatientAsRecipient>false</allowPatientAsRecipient><adtDatasetKey><id>").append(worktype.id)
                        .append("</id></adtDatasetKey></worktype>");
            }
        }
        return worktypes.toString();
    }

    /**
     * The worktype's ADT fields, each valued from what the request sends for it, else the job's
     * values, else the patient's and visit's data; the visit number is the one the request names.
     */
    private String retrieveAdt(Fft.Call call) {
        if (state.worktype(Long.parseLong(call.find("workTypeId"))) == null) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        String patientXml = call.find("patient");
        LocalState.Patient patient = state.patient(Xml.find(patientXml, "mrn"));
        String visitNumber = Xml.unescape(Xml.find(Xml.find(patientXml, "visit"), "visitNumber"));
        if (patient != null) {
            values.putAll(patientValues(patient, visitNumber));
        }
        if (!visitNumber.isEmpty()) {
            values.put("PV1-19.1", visitNumber);
        }
        JobRecord job = jobs.get(call.find("jobId"));
        if (job != null) {
            values.putAll(job.adt);
        }
        for (String input : Xml.findAll(call.request, "inputAdtData")) {
            values.put(hl7Key(Xml.find(input, "hl7Identifier")), Xml.unescape(Xml.find(input, "value")));
        }
        StringBuilder adt = new StringBuilder();
        adtItems(adt, "outputAdtData", values);
        if (job != null) {
            for (String cc : job.cc) {
                adt.append(physician("cc", cc));
            }
            for (String cc : job.customCc) {
                adt.append(customCc(cc));
            }
        }
        return adt.toString();
    }

    /** The ADT values a patient and visit give: PID-3.1 MRN, PID-5.1/5.2 names, PID-8 gender, PV1-19 visit, PV1-3 room. */
    private Map<String, String> patientValues(LocalState.Patient patient, String visitNumber) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("PID-3.1", patient.mrn);
        values.put("PID-5.1", patient.lastName);
        values.put("PID-5.2", patient.firstName);
        values.put("PID-8.1", patient.gender);
        for (Visit visit : visits(patient.mrn)) {
            if (visitNumber.isEmpty() || visit.visitNumber.equals(visitNumber)) {
                values.put("PV1-19.1", visit.visitNumber);
                values.put("PV1-3.2", visit.room);
                break;
            }
        }
        return values;
    }

    private void adtItems(StringBuilder adt, String element, Map<String, String> values) {
        int ordinal = 1;
        for (AdtField field : data.adtFields) {
            String value = values.getOrDefault(field.segment + "-" + field.field + "." + field.component, "");
            adt.append('<').append(element).append("><displayName>").append(Xml.escape(field.displayName)).append("</displayName><readOnly>")
                    .append(field.readOnly).append("</readOnly><mandatory>").append(field.mandatory).append("</mandatory><mergeResult/><value>")
                    .append(Xml.escape(value)).append("</value><ordinal>").append(ordinal++).append("</ordinal><highlighted>false</highlighted>")
                    .append("<source>SEARCH_RESULT</source><hl7Identifier><segment>").append(field.segment).append("</segment><field>").append(field.field)
                    .append("</field><component>").append(field.component).append("</component></hl7Identifier></").append(element).append('>');
        }
    }

    private static String hl7Key(String hl7Identifier) {
        return Xml.find(hl7Identifier, "segment") + "-" + Xml.find(hl7Identifier, "field") + "." + Xml.find(hl7Identifier, "component");
    }

    private String headings(Fft.Call call) {
        List<String> headings = data.headings.get(call.find("worktypeId"));
        if (headings == null) {
            return null;
        }
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < headings.size(); i++) {
            reply.append("<heading><id>").append(i + 1).append("</id><text>").append(Xml.escape(headings.get(i))).append("</text><ordinal>")
                    .append(i + 1).append("</ordinal><mandatory>").append(i == 0).append("</mandatory></heading>");
        }
        return reply.toString();
    }

    /** The company's providers (and users) whose last name starts with the one searched. */
    private String searchPhysicians(Fft.Call call) {
        long companyId = Long.parseLong(call.find("companyId"));
        String lastName = Xml.unescape(call.find("lastName")).toLowerCase();
        StringBuilder physicians = new StringBuilder();
        for (Provider provider : providers()) {
            if (provider.companyId == companyId && provider.lastName.toLowerCase().startsWith(lastName)) {
                physicians.append(physician("physician", provider.userId));
            }
        }
        return physicians.toString();
    }

    /** The providers: those of the data and the users. */
    private List<Provider> providers() {
        List<Provider> providers = new ArrayList<>(data.providers);
        for (LocalState.User user : state.users) {
            Provider provider = new Provider();
            provider.userId = user.name;
            provider.firstName = user.firstName;
            provider.lastName = user.lastName;
            provider.specialty = "";
            provider.companyId = user.companyId;
            providers.add(provider);
        }
        return providers;
    }

    private Provider provider(String userId) {
        for (Provider provider : providers()) {
            if (provider.userId.equals(userId)) {
                return provider;
            }
        }
        return null;
    }

    /** A copy recipient that is no provider: every element of a physician, valued as sent for it. */
    private static String customCc(String sent) {
        StringBuilder cc = new StringBuilder("<cc>");
        for (String name : new String[] {"userId", "lastName", "firstName", "accessCode", "addressLine1", "addressLine2", "addressLine3", "addressLine4",
                "clientUserCode", "country", "credentials", "email", "externalESignFlag", "fax", "telephone", "middleInitial", "mnemonic", "postalCode",
                "prefix", "residentFlag", "spelling", "suffix", "specialty", "auto", "isAddressee"}) {
            cc.append('<').append(name).append('>').append(Xml.find(sent, name)).append("</").append(name).append('>');
        }
        return cc.append("</cc>").toString();
    }

    private String physician(String element, String userId) {
        Provider provider = provider(userId);
        if (provider == null) {
            return "";
        }
        return "<" + element + "><userId>" + Xml.escape(provider.userId) + "</userId><lastName>" + Xml.escape(provider.lastName) + "</lastName><firstName>"
                + Xml.escape(provider.firstName) + "</firstName><accessCode/><addressLine1/><addressLine2/><addressLine3/><addressLine4/><clientUserCode/>"
                + "<country/><credentials>MD</credentials><email/><externalESignFlag>false</externalESignFlag><fax/><telephone/><middleInitial/>"
                + "<mnemonic/><postalCode/><prefix/><residentFlag>false</residentFlag><spelling/><suffix/><specialty>" + Xml.escape(provider.specialty)
                + "</specialty><auto>false</auto><isAddressee>false</isAddressee></" + element + ">";
    }

    // ---- schedule

    /** A provider's appointments of the session's company, every day from "from" to "to". */
    private String schedule(Fft.Call call) {
        String userId = call.find("userId");
        Provider provider = provider(userId);
        if (provider == null || provider.companyId != state.user(call.user).companyId) {
            return null;
        }
        StringBuilder appointments = new StringBuilder();
        for (LocalDate day = LocalDate.parse(call.find("from")); !day.isAfter(LocalDate.parse(call.find("to"))); day = day.plusDays(1)) {
            for (int n = 0; n < state.schedule.size(); n++) {
                LocalState.Appointment appointment = state.schedule.get(n);
                if (appointment.user.equals(userId)) {
                    LocalTime start = LocalTime.parse(appointment.time);
                    // Numeric, as the app reads it: the day, the time and the appointment's place in the schedule.
                    String id = day.toString().replace("-", "") + start.toString().replace(":", "") + String.format("%02d", n);
                    appointments.append("<appointment><appointmentId>").append(Xml.escape(id)).append("</appointmentId><startDateTime>").append(day)
                            .append('T').append(start).append(":00.000</startDateTime><endDateTime>").append(day).append('T')
                            .append(start.plusMinutes(appointment.minutes)).append(":00.000</endDateTime><documentCreated>false</documentCreated>")
                            .append("<documentCreatedExternal>").append(doneExternally.contains(id)).append("</documentCreatedExternal>").append(patient(state.patient(appointment.mrn)))
                            .append("</appointment>");
                }
            }
        }
        return "<schedule><userId>" + Xml.escape(userId) + "</userId><scheduleId>1</scheduleId>" + appointments + "</schedule>";
    }

    private String doneExternally(Fft.Call call) {
        String id = Xml.unescape(call.find("appointmentId"));
        if (Boolean.parseBoolean(call.find("documentCreatedExternal"))) {
            doneExternally.add(id);
        } else {
            doneExternally.remove(id);
        }
        return "";
    }

    // ---- patients

    private List<Visit> visits(String mrn) {
        List<Visit> visits = new ArrayList<>();
        for (Visit visit : data.visits) {
            if (visit.mrn.equals(mrn)) {
                visits.add(visit);
            }
        }
        return visits;
    }

    /** A patient with every visit: the data's, else the one FftWork gives each patient. */
    private String patient(LocalState.Patient patient) {
        String xml = FftWork.patient(patient);
        List<Visit> visits = visits(patient.mrn);
        if (visits.isEmpty()) {
            return xml;
        }
        // A visit names the ADT company of its facility.
        LocalState.Facility facility = state.facility(patient.cfId);
        StringBuilder visitXml = new StringBuilder();
        for (Visit visit : visits) {
            visitXml.append("<visit><visitNumber>").append(Xml.escape(visit.visitNumber)).append("</visitNumber><visitId/><encounterId/><clientFacilityId>")
                    .append(facility == null ? patient.cfId : facility.adtCompanyId).append("</clientFacilityId><admissionDate>").append(LocalDate.now().minusDays(visit.admittedDaysAgo))
                    .append("</admissionDate><bed>").append(Xml.escape(visit.bed)).append("</bed><chiefComplaint>").append(Xml.escape(visit.chiefComplaint))
                    .append("</chiefComplaint><room>").append(Xml.escape(visit.room)).append("</room><pointOfCare/><patientType/><context><name>visitNumber")
                    .append("</name><value>").append(Xml.escape(visit.visitNumber)).append("</value></context></visit>");
        }
        return xml.replaceAll("<visit>.*</visit>", java.util.regex.Matcher.quoteReplacement(visitXml.toString()));
    }

    /**
     * The company's patients, with every visit, whose last name, first name or MRN (PID-5.1, 5.2, 3.1) or the number of one of
     * whose visits (PV1-19) start with each searched value.
     */
    private String searchForPatient(Fft.Call call) {
        long companyId = Long.parseLong(call.find("companyId"));
        StringBuilder patients = new StringBuilder();
        for (LocalState.Patient patient : state.patients) {
            Map<String, String> values = patientValues(patient, "");
            boolean matches = patient.cfId == companyId;
            for (String input : Xml.findAll(call.request, "inputAdtData")) {
                String key = hl7Key(Xml.find(input, "hl7Identifier"));
                String sent = Xml.unescape(Xml.find(input, "value")).toLowerCase();
                boolean found = values.getOrDefault(key, "").toLowerCase().startsWith(sent);
                if (key.equals("PV1-19.1")) {
                    for (Visit visit : visits(patient.mrn)) {
                        found |= visit.visitNumber.toLowerCase().startsWith(sent);
                    }
                }
                matches &= found;
            }
            if (matches) {
                patients.append(patient(patient));
            }
        }
        return patients.toString();
    }

    private Set<String> saved(String user) {
        return saved.computeIfAbsent(user, name -> ConcurrentHashMap.newKeySet());
    }

    /** The patient with only the visits of the user's list. */
    private String savedPatient(LocalState.Patient patient, String user) {
        Matcher visit = Pattern.compile("<visit><visitNumber>(.*?)</visitNumber>.*?</visit>").matcher(patient(patient));
        return visit.replaceAll(found -> saved(user).contains(patient.mrn + " " + Xml.unescape(found.group(1))) ? Matcher.quoteReplacement(found.group()) : "");
    }

    /** The patients with a visit saved to the user's list, each with its saved visits. */
    private String savedPatients(Fft.Call call) {
        StringBuilder patients = new StringBuilder();
        for (LocalState.Patient patient : state.patients) {
            String savedPatient = savedPatient(patient, call.user);
            if (savedPatient.contains("<visit>")) {
                patients.append(savedPatient);
            }
        }
        return patients.toString();
    }

    /** Saves the visits sent to the user's list and returns their patients as saved; unknown patients are not added. */
    private String addPatients(Fft.Call call) {
        StringBuilder added = new StringBuilder();
        for (String sent : Xml.findAll(call.request, "patient")) {
            LocalState.Patient patient = state.patient(Xml.find(sent, "mrn"));
            if (patient != null) {
                saved(call.user).add(savedVisit(sent));
                added.append(savedPatient(patient, call.user));
            }
        }
        return added.toString();
    }

    private String removePatients(Fft.Call call) {
        for (String sent : Xml.findAll(call.request, "patient")) {
            saved(call.user).remove(savedVisit(sent));
        }
        return "";
    }

    /** A sent patient's visit as the user's list keeps it: MRN and visit number. */
    private static String savedVisit(String sentPatient) {
        return Xml.find(sentPatient, "mrn") + " " + Xml.unescape(Xml.find(Xml.find(sentPatient, "visit"), "visitNumber"));
    }

    // ---- jobs

    /** A new draft job of the user, or the one already created for the same document (guid). */
    private String createJob(Fft.Call call) {
        String guid = call.find("guid");
        for (Map.Entry<String, JobRecord> job : jobs.entrySet()) {
            if (guid.equals(job.getValue().guid)) {
                return "<jobId>" + job.getKey() + "</jobId>";
            }
        }
        long worktypeId = Long.parseLong(call.find("worktypeId"));
        long companyId = Long.parseLong(call.find("companyId"));
        if (state.worktype(worktypeId) == null || state.facility(companyId) == null) {
            return null;
        }
        LocalState.Job job = new LocalState.Job();
        synchronized (state.jobs) {
            for (int n = 1001 + state.jobs.size(); job.id == null || state.job(job.id) != null; n++) {
                job.id = String.valueOf(n);
            }
            job.state = "DRAFT";
            job.worktype = worktypeId;
            job.cfId = companyId;
            job.user = call.user;
            job.version = 1;
            job.mrn = "";
            job.authored = call.find("clientTimeStarted").isEmpty() ? job.authored : call.find("clientTimeStarted").substring(0, 19);
            state.jobs.add(job);
        }
        record(job.id).guid = guid;
        return "<jobId>" + job.id + "</jobId>";
    }

    /** The job searched by id: its stage (a suspended job is a draft returned with SUSPEND). */
    private String searchJobs(Fft.Call call) {
        LocalState.Job job = state.job(Xml.find(call.find("searchItems"), "jobID"));
        return job == null ? "" : searchResult(job);
    }

    private String searchResult(LocalState.Job job) {
        JobRecord record = record(job.id);
        LocalState.Patient patient = state.patient(job);
        LocalState.Worktype worktype = state.worktype(job.worktype);
        Provider author = provider(job.user);
        return "<searchResult><jobID>" + job.id + "</jobID><documentStage>" + job.state + "</documentStage><worktypeName>"
                + Xml.escape(worktype == null ? "" : worktype.name) + "</worktypeName><dictatorID>" + Xml.escape(job.user) + "</dictatorID><dictatorName>"
                + Xml.escape(author == null ? job.user : author.firstName + " " + author.lastName) + "</dictatorName><creationDate>" + record.created
                + "</creationDate><stat>" + record.stat + "</stat><patientName>" + Xml.escape(patient == null ? "" : patient.lastName + ", " + patient.firstName)
                + "</patientName><patientMedicalRecordNumber>" + Xml.escape(job.mrn) + "</patientMedicalRecordNumber></searchResult>";
    }

    /** The job: its ADT values, copies, text as CDA and audio's transfer details when it has them. */
    private String job(Fft.Call call) {
        LocalState.Job job = state.job(call.find("jobId"));
        if (job == null) {
            return null;
        }
        JobRecord record = record(job.id);
        Map<String, String> values = new LinkedHashMap<>();
        LocalState.Patient patient = state.patient(job);
        if (patient != null) {
            values.putAll(patientValues(patient, ""));
        }
        values.putAll(record.adt);
        StringBuilder reply = new StringBuilder("<job><jobId>" + job.id + "</jobId><dictationJobId>" + job.id + "</dictationJobId><jobVersion>" + job.version
                + "</jobVersion><audioLength>" + record.audioSize + "</audioLength>");
        reply.append(record.text == null ? "<bodyText/>" : "<bodyText>" + Base64.getEncoder().encodeToString(record.text) + "</bodyText>");
        reply.append("<noteText>").append(Xml.escape(record.noteText)).append("</noteText><stat>").append(record.stat).append("</stat>");
        adtItems(reply, "adtDataItem", values);
        for (String cc : record.cc) {
            reply.append(physician("cc", cc));
        }
        for (String cc : record.customCc) {
            reply.append(customCc(cc));
        }
        if (record.audioToken != null) {
            reply.append("<audioFile><transferToken>").append(record.audioToken).append("</transferToken><transferBlockSize>65536</transferBlockSize>")
                    .append("<fileSize>").append(transfer.file(record.audioToken).length).append("</fileSize><format>ES</format><audioSignature>")
                    .append(Xml.escape(record.audioSignature)).append("</audioSignature></audioFile>");
        }
        return reply.append("</job>").toString();
    }

    /** A token for each file the return will bring (text as CDA, audio as ES), to upload before returning. */
    private String preReturn(Fft.Call call) {
        LocalState.Job job = state.job(call.find("jobId"));
        if (job == null) {
            return null;
        }
        StringBuilder reply = new StringBuilder("<jobId>" + job.id + "</jobId>");
        for (String element : new String[] {"textFile", "audioFile"}) {
            List<String> file = Xml.findAll(call.request, element);
            if (!file.isEmpty()) {
                String signature = Xml.find(file.get(0), "audioSignature");
                reply.append('<').append(element).append("><transferToken>").append(transfer.newToken()).append("</transferToken><transferBlockSize>65536")
                        .append("</transferBlockSize><fileSize>").append(Xml.find(file.get(0), "fileSize")).append("</fileSize><format>")
                        .append(Xml.find(file.get(0), "format")).append("</format>")
                        .append(element.equals("audioFile") ? "<audioSignature>" + signature + "</audioSignature>" : "").append("</").append(element).append('>');
            }
        }
        return reply.toString();
    }

    /** The state a return type moves a job to. */
    private static String returnedState(String returnType, String current) {
        switch (returnType) {
            case "SEND_TO_TRANSCRIPTION":
                return "SENTTOTX";
            case "SEND_TO_RECOG":
                return "SENTTORECOG";
            case "SEND_TO_HIM":
                return "SENTTOHIM";
            case "SUSPEND":
                // A job awaiting signature that is saved (the app's SUSPEND_AWAITING_SIGNATURE) still awaits it.
                return current.equals("AWAITING_SIGNATURE") || current.equals("BACKFROMRECOG") ? current : "DRAFT";
            case "SUSPEND_AWAITING_SIGNATURE":
                return "AWAITING_SIGNATURE";
            case "SIGN":
            case "SIGN_FESR":
                return "SIGNED";
            case "NO_SIGN_FINISH":
                return "FINISHED_NO_SIGN";
            case "REJECT":
                return "REJECTED";
            case "REJECT_TO_ORIGINAL_SIGNER":
                return "REJECTED_TO_ORIG_SIGNER";
            case "CANCEL":
                return "CANCELLED";
            default:
                return null;
        }
    }

    /**
     * The job takes what the return brings (ADT values, copies, dictated-for, STAT, note, worktype
     * and the uploaded text and audio, which must have arrived whole) and moves to the return
     * type's state at the next version.
     */
    private String returnJob(Fft.Call call) {
        String jobXml = call.find("job");
        LocalState.Job job = state.job(Xml.find(jobXml, "jobId"));
        String returnType = call.find("returnType");
        if (job == null || returnedState(returnType, job.state) == null) {
            return null;
        }
        JobRecord record = record(job.id);
        byte[] text = null;
        if (!call.find("textFile").isEmpty()) {
            text = transfer.file(Xml.find(call.find("textFile"), "transferToken"));
            if (text == null || text.length != Long.parseLong(Xml.find(call.find("textFile"), "fileSize"))) {
                return null;
            }
        }
        String audio = call.find("audioFile");
        if (!audio.isEmpty()) {
            byte[] audioBytes = transfer.file(Xml.find(audio, "transferToken"));
            if (audioBytes == null || audioBytes.length != Long.parseLong(Xml.find(audio, "fileSize"))) {
                return null;
            }
            record.audioToken = Xml.find(audio, "transferToken");
            record.audioSize = Long.parseLong(Xml.find(jobXml, "audioLength").isEmpty() ? "0" : Xml.find(jobXml, "audioLength"));
            record.audioSignature = Xml.unescape(Xml.find(audio, "audioSignature"));
        }
        if (text != null) {
            record.text = text;
        }
        for (String input : Xml.findAll(Xml.find(jobXml, "adtDataItems"), "inputAdtData")) {
            record.adt.put(hl7Key(Xml.find(input, "hl7Identifier")), Xml.unescape(Xml.find(input, "value")));
        }
        if (record.adt.containsKey("PID-3.1")) {
            job.mrn = record.adt.get("PID-3.1");
            job.patient = state.patient(job.mrn) == null ? sentPatient(job.mrn, job.cfId, record.adt) : null;
        }
        List<String> cc = new ArrayList<>();
        List<String> customCc = new ArrayList<>();
        for (String physician : Xml.findAll(jobXml, "cc")) {
            String userId = Xml.unescape(Xml.find(physician, "userId"));
            if (userId.isEmpty()) {
                customCc.add(physician);
            } else {
                cc.add(userId);
            }
        }
        record.cc.clear();
        record.cc.addAll(cc);
        record.customCc.clear();
        record.customCc.addAll(customCc);
        String dictatedFor = Xml.find(jobXml, "attending");
        if (!dictatedFor.isEmpty()) {
            record.dictatedFor = Xml.unescape(Xml.find(dictatedFor, "userId"));
        }
        record.stat = Boolean.parseBoolean(Xml.find(jobXml, "stat"));
        record.noteText = Xml.unescape(Xml.find(jobXml, "noteText"));
        if (!Xml.find(jobXml, "workTypeId").isEmpty()) {
            job.worktype = Long.parseLong(Xml.find(jobXml, "workTypeId"));
        }
        job.state = returnedState(returnType, job.state);
        job.version++;
        state.returns.add(job.id + " " + returnType);
        return "<textVersion>" + (record.text == null ? 0 : 1) + "</textVersion><jobVersion>" + job.version + "</jobVersion><jobWorkflowState>"
                + job.state + "</jobWorkflowState>";
    }

    /** The patient of a job's ADT values (PID-5.1/5.2 names, PID-8 gender, PV1-19 visit), for an MRN data.json does not know. */
    private static LocalState.Patient sentPatient(String mrn, long cfId, Map<String, String> adt) {
        LocalState.Patient patient = new LocalState.Patient();
        patient.mrn = mrn;
        patient.lastName = adt.getOrDefault("PID-5.1", "");
        patient.firstName = adt.getOrDefault("PID-5.2", "");
        patient.gender = adt.getOrDefault("PID-8.1", "");
        patient.cfId = cfId;
        patient.visitNumber = adt.getOrDefault("PV1-19.1", "");
        return patient;
    }

    /** A signed job goes back to await its signature, at the next version. */
    private String unsign(Fft.Call call) {
        LocalState.Job job = state.job(call.find("jobId"));
        if (job == null || !job.state.equals("SIGNED")) {
            return null;
        }
        job.state = "AWAITING_SIGNATURE";
        job.version++;
        state.returns.add(job.id + " UNSIGN");
        return "<jobVersion>" + job.version + "</jobVersion>";
    }

    // ---- formatted documents, history

    /** The job's text (none yet: its title alone) laid out as a PDF. */
    private String formatJob(Fft.Call call) {
        LocalState.Job job = state.job(call.find("JobID"));
        if (job == null) {
            return null;
        }
        byte[] text = record(job.id).text;
        return "<FormatJobResult>" + Base64.getEncoder().encodeToString(pdf(title(job), text == null ? List.of()
                : cdaLines(new String(text, StandardCharsets.UTF_8)))) + "</FormatJobResult>";
    }

    /** The CDA sent, laid out as a PDF under its worktype's name. */
    private String formatJobDetails(Fft.Call call) {
        String details = call.find("jobDetails");
        LocalState.Worktype worktype = state.worktype(Long.parseLong(Xml.find(details, "reportId")));
        String cda = new String(Base64.getMimeDecoder().decode(Xml.find(details, "cdsDocumentBase64Encoded")), StandardCharsets.UTF_8);
        return "<formatJobDetailsResult>" + Base64.getEncoder().encodeToString(pdf(worktype == null ? "Document" : worktype.name, cdaLines(cda)))
                + "</formatJobDetailsResult>";
    }

    private String title(LocalState.Job job) {
        LocalState.Worktype worktype = state.worktype(job.worktype);
        LocalState.Patient patient = state.patient(job);
        return (worktype == null ? "Document" : worktype.name) + (patient == null ? "" : " - " + patient.lastName + ", " + patient.firstName);
    }

    /** The company's jobs with text that match every criterion sent: job, author, worktype, patient's MRN and names, creation dates. */
    private String searchJobsMatchingAdt(Fft.Call call) {
        String items = call.find("searchItems");
        StringBuilder results = new StringBuilder();
        for (LocalState.Job job : state.jobs) {
            JobRecord record = record(job.id);
            LocalState.Patient patient = state.patient(job);
            boolean matches = record.text != null && String.valueOf(job.cfId).equals(Xml.find(items, "clientFacilityID"));
            matches &= matchesIfSent(Xml.find(items, "jobID"), job.id) && matchesIfSent(Xml.find(items, "authorID"), job.user)
                    && matchesIfSent(Xml.find(items, "worktypeID"), String.valueOf(job.worktype));
            for (String item : Xml.findAll(items, "adtSearchItem")) {
                String value = Xml.unescape(Xml.find(item, "value")).toLowerCase();
                String identifier = Xml.find(item, "identifier");
                String actual = patient == null ? "" : identifier.equals("patientMedicalRecordNumber") ? patient.mrn
                        : identifier.equals("patientFirstName") ? patient.firstName : identifier.equals("patientLastName") ? patient.lastName : "";
                matches &= actual.toLowerCase().startsWith(value);
            }
            String range = Xml.find(items, "dateRange");
            if (!range.isEmpty()) {
                matches &= !record.created.isBefore(LocalDate.parse(Xml.find(range, "start").substring(0, 10)))
                        && !record.created.isAfter(LocalDate.parse(Xml.find(range, "end").substring(0, 10)));
            }
            if (matches) {
                results.append(searchResult(job));
            }
        }
        return results.toString();
    }

    private static boolean matchesIfSent(String sent, String value) {
        return sent.isEmpty() || sent.equals(value);
    }

    /** The patient's documents: the jobs of that patient with text. */
    private String documentsForPatient(Fft.Call call) {
        String mrn = Xml.find(call.find("patient"), "mrn");
        StringBuilder documents = new StringBuilder();
        for (LocalState.Job job : state.jobs) {
            JobRecord record = record(job.id);
            if (job.mrn.equals(mrn) && record.text != null) {
                LocalState.Worktype worktype = state.worktype(job.worktype);
                documents.append("<document><documentId>").append(job.id).append("</documentId><worktypeName>")
                        .append(Xml.escape(worktype == null ? "" : worktype.name)).append("</worktypeName>").append(physician("physician", job.user))
                        .append("<stat>").append(record.stat).append("</stat><creationDate>").append(record.created).append("</creationDate></document>");
            }
        }
        return documents.toString();
    }

    /** A document's CDA, base64; the facility is named by its id or, as a visit names it, by its ADT company. */
    private String document(Fft.Call call) {
        LocalState.Job job = state.job(call.find("documentId"));
        LocalState.Facility facility = job == null ? null : state.facility(job.cfId);
        String named = call.find("clientFacilityId");
        if (facility == null || record(job.id).text == null
                || !(named.equals(String.valueOf(facility.cfId)) || named.equals(String.valueOf(facility.adtCompanyId)))) {
            return null;
        }
        return "<document><cda>" + Base64.getEncoder().encodeToString(record(job.id).text) + "</cda></document>";
    }

    // ---- hand-off reports

    /**
     * One report a day for a worktype of a facility that keeps hand-off reports, none for a day without the worktype's jobs
     * there; its version counts those jobs.
     */
    private String handoffReportList(Fft.Call call) {
        LocalState.Facility facility = state.facility(Long.parseLong(call.find("cfId")));
        LocalState.Worktype worktype = state.worktype(Long.parseLong(call.find("worktypeId")));
        if (facility == null || !facility.handoffReportsEnabled || worktype == null) {
            return "";
        }
        String date = call.find("date").substring(0, 10);
        int jobs = handoffJobs(facility.cfId, worktype.id, date).size();
        if (jobs == 0) {
            return "";
        }
        return "<handoffReport><cfId>" + facility.cfId + "</cfId><worktypeId>" + worktype.id + "</worktypeId><date>" + date + "</date><version>"
                + jobs + "</version><worktypeName>" + Xml.escape(worktype.name) + "</worktypeName></handoffReport>";
    }

    /** The facility's jobs of the worktype created on that day (yyyy-MM-dd), for known patients (data.json's or sent with the job). */
    private List<LocalState.Job> handoffJobs(long cfId, long worktypeId, String date) {
        List<LocalState.Job> jobs = new ArrayList<>();
        for (LocalState.Job job : state.jobs) {
            if (job.cfId == cfId && job.worktype == worktypeId && state.patient(job) != null && record(job.id).created.toString().equals(date)) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    /** The report of a day as a PDF: per patient with a job of the worktype that day, the patient, the job's state and its text. */
    private String handoffReport(Fft.Call call) {
        String details = call.find("reportDetails");
        long cfId = Long.parseLong(Xml.find(details, "cfId"));
        LocalState.Facility facility = state.facility(cfId);
        if (facility == null || !facility.handoffReportsEnabled) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        for (LocalState.Job job : handoffJobs(cfId, Long.parseLong(Xml.find(details, "worktypeId")), Xml.find(details, "date").substring(0, 10))) {
            LocalState.Patient patient = state.patient(job);
            lines.add(patient.lastName + ", " + patient.firstName + " (MRN " + patient.mrn + "): " + job.id + " " + job.state);
            if (record(job.id).text != null) {
                for (String line : cdaLines(new String(record(job.id).text, StandardCharsets.UTF_8))) {
                    lines.add("    " + line);
                }
            }
        }
        String title = "Hand-off report: " + Xml.unescape(Xml.find(details, "worktypeName")) + ", " + Xml.find(details, "date").substring(0, 10)
                + ", version " + Xml.find(details, "version");
        return "<report>" + Base64.getEncoder().encodeToString(pdf(title, lines)) + "</report>";
    }

    // ---- diagnostics, push

    /** A transfer token for the diagnostics zip of the user named. */
    private String initiateDiagnosticReport(Fft.Call call) {
        String token = transfer.newToken();
        diagnosticReports.put(token, "initiated " + call.find("identifierOne") + " " + call.find("identifierTwo"));
        return "<fileTransferDetails><token>" + token + "</token><recommendedBlockSize>65536</recommendedBlockSize><size>0</size></fileTransferDetails>";
    }

    /** The report is complete when its zip arrived whole. */
    private String completeDiagnosticReport(Fft.Call call) {
        String details = call.find("fileTransferDetails");
        String token = Xml.find(details, "token");
        byte[] zip = transfer.file(token);
        if (!diagnosticReports.containsKey(token) || zip == null || zip.length == 0) {
            return null;
        }
        diagnosticReports.put(token, "completed");
        return "";
    }

    private String registerDevice(Fft.Call call) {
        String device = call.find("notificationDevice");
        String token = Xml.unescape(Xml.find(device, "deviceToken"));
        if (token.isEmpty()) {
            return null;
        }
        devices.add(call.user + " " + token + " " + Xml.unescape(Xml.find(device, "appID")));
        return "";
    }

    // ---- CDA and PDF

    /** A CDA document with a section per title and its text as a paragraph. */
    public static String cda(Map<String, String> sections) {
        StringBuilder cda = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ClinicalDocument xmlns=\"urn:hl7-org:v3\"><component><structuredBody>");
        for (Map.Entry<String, String> section : sections.entrySet()) {
            cda.append("<component><section><title>").append(Xml.escape(section.getKey())).append("</title><text><paragraph>")
                    .append(Xml.escape(section.getValue())).append("</paragraph></text></section></component>");
        }
        return cda.append("</structuredBody></component></ClinicalDocument>").toString();
    }

    /** A CDA's titles and paragraphs, one a line, without markup. */
    static List<String> cdaLines(String cda) {
        List<String> lines = new ArrayList<>();
        for (String section : Xml.findAll(cda, "section")) {
            lines.add(Xml.unescape(Xml.find(section, "title").replaceAll("<[^>]*>", "")));
            lines.add("  " + Xml.unescape(Xml.find(section, "text").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
        }
        return lines;
    }

    /** A one-page PDF with a title and lines of text. */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 50 800 Td (" + pdfText(title) + ") Tj /F1 10 Tf");
        for (String line : lines) {
            content.append(" 0 -16 Td (").append(pdfText(line)).append(") Tj");
        }
        content.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String text) {
        return text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
