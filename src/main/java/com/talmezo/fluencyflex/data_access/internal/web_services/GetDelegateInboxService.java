/*
 * Fetches the delegate inbox by sending a getDelegateInboxRequest SOAP message through the
 * injected webServiceRequest and turning each jobSummary child of the reply into a JobSummary.
 * Nested sections are handed to the facility, physician, worktype and patient parser helpers. A
 * section that is missing from a summary becomes null, or an empty list for signatories. The field
 * is used without a null check, so it has to be set before invokeGetDelegateInbox runs.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.JobSummary;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapClientFacilityParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapObjectParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPatientParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPhysicianParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapWorktypeParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.kobjects.isodate.IsoDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDelegateInboxService {
    @Authenticated
    WebServiceRequest webServiceRequest;
    private static final Logger logger = LoggerFactory.getLogger(GetInboxService.class.getSimpleName());

    /**
     * Callers get an empty list for an inbox with no jobs and null for a call that ended in
     * WebServiceException. A jobSummary that is not a SoapObject throws ClassCastException, which
     * the catch below does not handle.
     */
    public List<JobSummary> invokeGetDelegateInbox() {
        SoapMessageElement rootElement = new SoapMessageElement(true, "getDelegateInboxRequest", "http://www.flex-services.example/services/v1/flex");

        List<JobSummary> jobSummaries = new ArrayList<JobSummary>();

        try {
            // The timeout is set on the request object before makeWebServiceCall, so it is in
            // place for this call.
            webServiceRequest.setTimeout(60000);
            SoapObject result = webServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), SoapMessageCreator.createSoapMessage(rootElement)));
            logger.debug("GetInboxService SO: " + result);

            // For each <JobSummary> in the response...
            for (int i = 0; i < result.getPropertyCount(); i++) {
                // A fresh PropertyInfo is filled for each index only to read the child's name; the
                // value itself is fetched separately by index below.
                PropertyInfo systemInfo = new PropertyInfo();
                result.getPropertyInfo(i, systemInfo);

                // If this is a JobSummary
                if (systemInfo.getName().equalsIgnoreCase("jobSummary")) {
                    // Only children whose name matches jobSummary in any letter case reach this
                    // point; differently named properties of the reply are skipped.
                    SoapObject jobSummarySO = (SoapObject) result.getProperty(i);

                    // Parse the client facility
                    ClientFacility cf = jobSummarySO.hasProperty("clientFacility") ? SoapClientFacilityParserHelper.parseClientFacility((SoapObject) jobSummarySO .getProperty("clientFacility")) : null;

                    // Parse dictator and attending
                    Physician dictator = jobSummarySO.hasProperty("dictator") ? SoapPhysicianParserHelper.parsePhysician((SoapObject) jobSummarySO .getProperty("dictator")) : null;
                    // Dictator and attending are parsed independently, so either can be null while
                    // the other is set.
                    Physician attending = jobSummarySO.hasProperty("attending") ? SoapPhysicianParserHelper.parsePhysician((SoapObject) jobSummarySO .getProperty("attending")) : null;

                    // Parse worktype
                    Worktype worktype = jobSummarySO.hasProperty("worktype") ? SoapWorktypeParserHelper.parseWorktype((SoapObject) jobSummarySO.getProperty("worktype")) : null;

                    // Both stay null when the summary carries no patient element.
                    Patient patient = null;
                    Visit visit = null;

                    if (jobSummarySO.hasProperty("patient")) {
                        // Parse patient
                        patient = SoapPatientParserHelper.parsePatient((SoapObject) jobSummarySO .getProperty("patient"));

                        // Only the patient's first visit is attached to the summary, and a patient
                        // with no visits leaves visit null.
                        if (patient.getVisits().size() > 0) {
                            visit = patient.getVisits().get(0);
                        }
                    }

                    // The timestamp is parsed as an ISO 8601 date and time through
                    // IsoDate.DATE_TIME and is null when the element is absent.
                    Date authorTimestamp = jobSummarySO.hasProperty("authorTimestamp") ? IsoDate.stringToDate(jobSummarySO.getPropertyAsString("authorTimestamp"), IsoDate.DATE_TIME) : null;

                    List<Physician> listSign = new ArrayList<Physician>();

                    if (jobSummarySO.hasProperty("jobSummaryFlags")) {
                        SoapObject signature = (SoapObject) jobSummarySO .getProperty("jobSummaryFlags");
                        // Only children named signatory are parsed as a Physician. If none is
                        // present, listSign stays empty.
                        for (int it = 0; it < signature.getPropertyCount(); it++) {
                            PropertyInfo flagInfo = new PropertyInfo();
                            signature.getPropertyInfo(it, flagInfo);
                            // This name test is exact and case-sensitive, unlike the
                            // case-insensitive jobSummary test on the outer loop.
                            if ("signatory".equals(flagInfo.getName())) {
                                Physician phy = SoapPhysicianParserHelper.parsePhysician((SoapObject) signature .getProperty(it));
                                listSign.add(phy);
                            }
                        }
                    }

                    // jobId, jobVersion, jobWorkflowState and stat are read without hasProperty
                    // checks, unlike the optional sections above.
                    String jobId = jobSummarySO.getPropertyAsString("jobId");

                    // Parse job version
                    Integer jobVersion = SoapObjectParserHelper.parseAsInteger(jobSummarySO, "jobVersion");

                    // Parse job workflow state
                    JobWorkflowState newState = JobWorkflowState.valueOf(jobSummarySO.getPropertyAsString("jobWorkflowState"));
                    // The workflow state above must match a JobWorkflowState constant name
                    // exactly, or valueOf throws IllegalArgumentException, which the catch below
                    // does not handle. Boolean.valueOf yields true only for the text true in any
                    // case, so "1" or a missing value gives false.
                    Boolean stat = Boolean.valueOf(jobSummarySO.getPropertyAsString("stat"));

                    JobSummary summary = new JobSummary(authorTimestamp, cf, dictator,
                            attending, jobId, jobVersion, newState, patient, stat,
                            worktype, visit, true, listSign);

                    // Summaries are added in the order the reply lists them.
                    jobSummaries.add(summary);
                }
            }

        } catch (WebServiceException e) {
            // Logged, and null is returned so the caller can tell a failed call from an empty inbox.
            logger.error("GetDelegateInboxService call failed", e);
            if (e.isSoapFault()) {
                // Something bad happened with this request.
            } else {
                // Something bad happened with the whole data access layer.
            }
            return null;
        }

        return jobSummaries;
    }


}
