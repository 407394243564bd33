/*
 * Part of the stand-in for FFT: a session's work from data.json — its inboxes and jobs, the
 * deficiencies of its facility's worktypes, its schedule, the facility's patients — and the
 * signing of a job (a return that brings no files, SIGN at the next version).
 */
package localserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class FftWork {

    public static void register(LocalServers servers) {
        Fft fft = servers.fft;
        fft.on("getInboxRequest", FftWork::inbox);
        fft.on("getDelegateInboxRequest", call -> "");
        fft.on("getJobRequest", FftWork::job);
        fft.on("getDeficiencySummaryRequest", FftWork::deficiencySummary);
        fft.on("getJobDeficienciesRequest", call -> String.join("", deficient(call, "AWAITING_SIGNATURE", true)));
        fft.on("getWorktypeDeficienciesRequest", call -> String.join("", deficient(call, "DRAFT", false)));
        fft.on("getScheduleRequest", FftWork::schedule);
        fft.on("searchForPatientRequest", FftWork::searchForPatient);
        fft.on("preReturnJobRequest", FftWork::preReturn);
        fft.on("returnJobRequest", FftWork::returnJob);
    }

    /** The user's jobs in the requested workflow states. */
    private static String inbox(Fft.Call call) {
        List<String> states = Xml.findAll(call.request, "jobWorkflowState");
        StringBuilder jobs = new StringBuilder();
        for (LocalState.Job job : call.state.jobs) {
            if (job.user.equals(call.user) && states.contains(job.state)) {
                jobs.append(jobSummary(call.state, job));
            }
        }
        return jobs.toString();
    }

    /** The named job's details: dictated without text, with its patient's MRN. */
    private static String job(Fft.Call call) {
        LocalState.Job job = call.state.job(call.find("jobId"));
        if (job == null) {
            return null;
        }
        return "<job><jobId>" + job.id + "</jobId><dictationJobId>" + job.id + "</dictationJobId><jobVersion>" + job.version + "</jobVersion>"
                + "<audioLength>0</audioLength><bodyText/><noteText/><stat>false</stat><adtDataItem><displayName>MRN</displayName>"
                + "<readOnly>true</readOnly><mandatory>false</mandatory><mergeResult/><value>" + job.mrn + "</value><ordinal>1</ordinal>"
                + "<highlighted>false</highlighted><hl7Identifier><segment>PID</segment><field>3</field><component>1</component>"
                + "</hl7Identifier></adtDataItem></job>";
    }

    /** Per worktype of the company: its jobs awaiting signature are to sign, its drafts' visits still to dictate. */
    private static String deficiencySummary(Fft.Call call) {
        long companyId = Long.parseLong(call.find("companyId"));
        StringBuilder summary = new StringBuilder();
        for (LocalState.Worktype worktype : call.state.worktypes) {
            if (worktype.cfId == companyId) {
                summary.append("<worktypeDeficiency><WorktypeId>").append(worktype.id).append("</WorktypeId><WorktypeName>")
                        .append(Xml.escape(worktype.name)).append("</WorktypeName><WorktypeNumber>").append(worktype.number)
                        .append("</WorktypeNumber><ToSignCount>").append(deficient(call.state, companyId, worktype.id, "AWAITING_SIGNATURE", false).size())
                        .append("</ToSignCount><ToDictateCount>").append(deficient(call.state, companyId, worktype.id, "DRAFT", false).size())
                        .append("</ToDictateCount></worktypeDeficiency>");
            }
        }
        return summary.toString();
    }

    private static List<String> deficient(Fft.Call call, String state, boolean asJob) {
        return deficient(call.state, Long.parseLong(call.find("companyId")), Long.parseLong(call.find("worktypeId")), state, asJob);
    }

    /** The company's jobs of that worktype in that state, each as a late job or as its patient's visit still to dictate. */
    private static List<String> deficient(LocalState state, long companyId, long worktypeId, String workflowState, boolean asJob) {
        List<String> deficient = new ArrayList<>();
        for (LocalState.Job job : state.jobs) {
            if (job.cfId == companyId && job.worktype == worktypeId && job.state.equals(workflowState)) {
                deficient.add(asJob ? "<jobDeficiency>" + jobSummary(state, job) + "<tatIndicator><MinsLate>" + job.minsLate
                        + "</MinsLate><Severity>High</Severity></tatIndicator></jobDeficiency>"
                        : "<visitDeficiency><patientVisit>" + patient(state.patient(job.mrn)).replaceAll("</?patient>", "") + "</patientVisit></visitDeficiency>");
            }
        }
        return deficient;
    }

    /** The user's appointments, every day from "from" to "to"; another user's schedule is not the session's to see. */
    private static String schedule(Fft.Call call) {
        if (!call.user.equals(call.find("userId"))) {
            return null;
        }
        StringBuilder appointments = new StringBuilder();
        for (LocalDate day = LocalDate.parse(call.find("from")); !day.isAfter(LocalDate.parse(call.find("to"))); day = day.plusDays(1)) {
            for (LocalState.Appointment appointment : call.state.schedule) {
                if (appointment.user.equals(call.user)) {
                    LocalTime start = LocalTime.parse(appointment.time);
                    appointments.append("<appointment><appointmentId>").append(day.toString().replace("-", "")).append(start.toString().replace(":", ""))
                            .append("</appointmentId><startDateTime>").append(day).append('T').append(start).append(":00.000</startDateTime><endDateTime>")
                            .append(day).append('T').append(start.plusMinutes(appointment.minutes)).append(":00.000</endDateTime>")
                            .append("<documentCreated>false</documentCreated>").append(patient(call.state.patient(appointment.mrn))).append("</appointment>");
                }
            }
        }
        return "<schedule><userId>" + Xml.escape(call.user) + "</userId><scheduleId>1</scheduleId>" + appointments + "</schedule>";
    }

    /** The company's patients whose last name, first name or MRN (PID-5.1, 5.2, 3.1) start with each searched value. */
    private static String searchForPatient(Fft.Call call) {
        long companyId = Long.parseLong(call.find("companyId"));
        StringBuilder patients = new StringBuilder();
        for (LocalState.Patient patient : call.state.patients) {
            boolean matches = patient.cfId == companyId;
            for (String input : Xml.findAll(call.request, "inputAdtData")) {
                String field = Xml.find(input, "field") + "." + Xml.find(input, "component");
                String value = field.equals("5.1") ? patient.lastName : field.equals("5.2") ? patient.firstName : field.equals("3.1") ? patient.mrn : "";
                matches &= value.toLowerCase().startsWith(Xml.find(input, "value").toLowerCase());
            }
            if (matches) {
                patients.append(patient(patient));
            }
        }
        return patients.toString();
    }

    /** A return that brings no files needs no upload. */
    private static String preReturn(Fft.Call call) {
        if (call.request.contains("<textFile") || call.request.contains("<audioFile") || call.state.job(call.find("jobId")) == null) {
            return null;
        }
        return "<jobId>" + call.find("jobId") + "</jobId>";
    }

    /** The job is signed at the next version. */
    private static String returnJob(Fft.Call call) {
        LocalState.Job job = call.state.job(call.find("jobId"));
        if (job == null || !"SIGN".equals(call.find("returnType"))) {
            return null;
        }
        call.state.returns.add(job.id + " " + call.find("returnType"));
        return "<textVersion>1</textVersion><jobVersion>" + (Integer.parseInt(call.find("jobVersion")) + 1)
                + "</jobVersion><jobWorkflowState>SIGNED</jobWorkflowState>";
    }

    public static String jobSummary(LocalState state, LocalState.Job job) {
        LocalState.Worktype worktype = state.worktype(job.worktype);
        LocalState.User dictator = state.user(job.user);
        return "<jobSummary><clientFacility>" + FftSession.facility(state.facility(job.cfId)) + "</clientFacility>"
                + (dictator == null ? "" : "<dictator><userId>" + Xml.escape(dictator.name) + "</userId><lastName>" + Xml.escape(dictator.lastName)
                        + "</lastName><firstName>" + Xml.escape(dictator.firstName) + "</firstName><accessCode/><addressLine1/><addressLine2/>"
                        + "<addressLine3/><addressLine4/><clientUserCode/><country/><credentials/><email/><externalESignFlag/><fax/><telephone/>"
                        + "<middleInitial/><mnemonic/><postalCode/><prefix/><residentFlag/><spelling/><suffix/><specialty/><auto/><isAddressee/></dictator>")
                + "<worktype><reportId>" + worktype.id + "</reportId><reportName>" + Xml.escape(worktype.name) + "</reportName><reportNumber>"
                + worktype.number + "</reportNumber><minAddressees/><maxAddressees/></worktype>"
                + patient(state.patient(job.mrn)) + "<jobId>" + job.id + "</jobId><jobVersion>" + job.version + "</jobVersion>"
                + "<jobWorkflowState>" + job.state + "</jobWorkflowState><stat>false</stat><authorTimestamp>" + job.authored + "</authorTimestamp></jobSummary>";
    }

    /** A patient with one visit at the facility; none for a job created before its patient is known. */
    public static String patient(LocalState.Patient patient) {
        if (patient == null) {
            return "";
        }
        String mrn = patient.mrn;
        return "<patient><patientId>P" + mrn + "</patientId><age>" + patient.age + "</age><firstName>" + Xml.escape(patient.firstName)
                + "</firstName><lastName>" + Xml.escape(patient.lastName) + "</lastName><middleName/><gender>" + patient.gender + "</gender><mrn>"
                + mrn + "</mrn><visit><visitNumber>V" + mrn + "</visitNumber><visitId/><encounterId/><clientFacilityId>" + patient.cfId
                + "</clientFacilityId><bed/><chiefComplaint/><room/><pointOfCare/><patientType/>"
                + "<context><name>visitNumber</name><value>V" + mrn + "</value></context></visit></patient>";
    }
}
