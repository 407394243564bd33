/*
 * Part of the stand-in for FFT: a session's work from data.json — its inboxes and the
 * deficiencies of its facility's worktypes — and the job and patient pieces that FftDocuments
 * shares (its schedule, patients, jobs and returns).
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

public class FftWork {

    public static void register(LocalServers servers) {
        Fft fft = servers.fft;
        fft.on("getInboxRequest", FftWork::inbox);
        fft.on("getDelegateInboxRequest", FftWork::delegateInbox);
        fft.on("getDeficiencySummaryRequest", FftWork::deficiencySummary);
        fft.on("getJobDeficienciesRequest", call -> String.join("", deficient(call, "AWAITING_SIGNATURE", true)));
        fft.on("getWorktypeDeficienciesRequest", call -> String.join("", deficient(call, "DRAFT", false)));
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

    /** The jobs awaiting signature whose dictators delegated their signature to the user. */
    private static String delegateInbox(Fft.Call call) {
        StringBuilder jobs = new StringBuilder();
        for (LocalState.Job job : call.state.jobs) {
            if (call.user.equals(job.delegate) && (job.state.equals("AWAITING_SIGNATURE") || job.state.equals("BACKFROMRECOG"))) {
                jobs.append(jobSummary(call.state, job));
            }
        }
        return jobs.toString();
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
                        : "<visitDeficiency><patientVisit>" + patient(state.patient(job)).replaceAll("</?patient>", "") + "</patientVisit></visitDeficiency>");
            }
        }
        return deficient;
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
                + patient(state.patient(job)) + "<jobId>" + job.id + "</jobId><jobVersion>" + job.version + "</jobVersion>"
                + "<jobWorkflowState>" + job.state + "</jobWorkflowState><stat>false</stat><authorTimestamp>" + job.authored + "</authorTimestamp></jobSummary>";
    }

    /** A patient with one visit at the facility; none for a job created before its patient is known. */
    public static String patient(LocalState.Patient patient) {
        if (patient == null) {
            return "";
        }
        String mrn = patient.mrn;
        String visit = Xml.escape(patient.visitNumber == null ? "V" + mrn : patient.visitNumber);
        return "<patient><patientId>" + Xml.escape("P" + mrn) + "</patientId><age>" + patient.age + "</age><firstName>" + Xml.escape(patient.firstName)
                + "</firstName><lastName>" + Xml.escape(patient.lastName) + "</lastName><middleName/><gender>" + patient.gender + "</gender><mrn>"
                + Xml.escape(mrn) + "</mrn><visit><visitNumber>" + visit + "</visitNumber><visitId/><encounterId/><clientFacilityId>" + patient.cfId
                + "</clientFacilityId><bed/><chiefComplaint/><room/><pointOfCare/><patientType/>"
                + "<context><name>visitNumber</name><value>" + visit + "</value></context></visit></patient>";
    }
}
