/*
 * Sends a getInboxRequest naming the wanted job workflow states and turns each jobSummary child of
 * the reply into a JobSummary. Each summary is built from optional sub-objects parsed by the
 * Soap*ParserHelper classes, plus its id, version, workflow state, stat flag and any signatory
 * physicians. After the jobs are read, a non-empty diagReportKey in the same reply is passed to
 * the diagnostics manager as a server-triggered upload request. The webServiceRequest field must
 * be set by GetInboxService_Factory or GetInboxService_MembersInjector before the method is
 * called.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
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

public class GetInboxService {

    private static final Logger logger = LoggerFactory.getLogger(GetInboxService.class.getSimpleName());
    /**
     * Package-private so that GetInboxService_MembersInjector.injectWebServiceRequest, in the same
     * package, can assign it directly.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * One jobWorkflowState child is added per list entry, in list order. Returns an empty list
     * when the reply has no children, and null when a WebServiceException is caught.
     */
    public List<JobSummary> invokeGetInboxForWorkflowStates(ArrayList<String> jobWorkflowStates)
    {
        SoapMessageElement root = new SoapMessageElement(true, "getInboxRequest", "http://www.medquist.com/services/v1/flex");
        // An empty list still sends a getInboxRequest, just with no jobWorkflowState children
        // under the root.
        for (String jobWorkflowState: jobWorkflowStates)
        {
            SoapMessageElement temp = new SoapMessageElement("jobWorkflowState", jobWorkflowState);
            root.addChildElement(temp);
        }

        // Stays null when the call fails, so callers must handle null as well as a list.
        List<JobSummary> jobSummaries = null;
        try
        {
            webServiceRequest.setTimeout(60000);//60 s
            // The command pairs this class with the serialized request. If makeWebServiceCall
            // throws WebServiceException, control jumps to the catch while jobSummaries is still
            // null.
            WebServiceCommand command = new WebServiceCommand(getClass(), SoapMessageCreator.createSoapMessage(root));
            SoapObject soapObject = webServiceRequest.makeWebServiceCall(command);
            logger.debug("GetInboxService SO: " + soapObject);
            if (soapObject != null)
            {
                jobSummaries = new ArrayList<JobSummary>();
            }
            // Children are scanned by position. Only those named jobSummary, compared ignoring
            // case, become summaries, so siblings such as diagReportKey are passed over in this
            // loop.
            for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++)
            {
                PropertyInfo pi = new PropertyInfo();
                soapObject.getPropertyInfo(i, pi);
                if (pi.getName().equalsIgnoreCase("jobSummary"))
                {
                    SoapObject soJobSummary = (SoapObject) soapObject.getProperty(i);
                    // Each optional part is parsed only when hasProperty(...) is true for its name;
                    // otherwise it is passed on as null.
                    ClientFacility clientFacility = soJobSummary.hasProperty("clientFacility") ? SoapClientFacilityParserHelper.parseClientFacility((SoapObject) soJobSummary.getPropertySafely("clientFacility")) : null;
                    Physician dictator = soJobSummary.hasProperty("dictator") ? SoapPhysicianParserHelper.parsePhysician((SoapObject) soJobSummary.getPropertySafely("dictator")) : null;
                    Physician attending = soJobSummary.hasProperty("attending") ? SoapPhysicianParserHelper.parsePhysician((SoapObject) soJobSummary.getPropertySafely("attending")) : null;
                    Worktype worktype = soJobSummary.hasProperty("worktype") ? SoapWorktypeParserHelper.parseWorktype((SoapObject) soJobSummary.getPropertySafely("worktype")) : null;
                    Patient patient = null;
                    Visit visit = null;
                    if (soJobSummary.hasProperty("patient"))
                    {
                        patient = SoapPatientParserHelper.parsePatient((SoapObject) soJobSummary.getPropertySafely("patient"));
                        // Only the first of the parsed patient's visits becomes the summary's
                        // visit; a patient with no visits leaves it null.
                        if (patient.getVisits().size() > 0)
                        {
                            visit = (Visit) patient.getVisits().get(0);
                        }
                    }
                    // IsoDate parses the text as an ISO 8601 date-time; when the element is absent
                    // the timestamp stays null.
                    Date authorTimestamp = soJobSummary.hasProperty("authorTimestamp") ? IsoDate.stringToDate(soJobSummary.getPropertyAsString("authorTimestamp"), IsoDate.DATE_TIME) : null;
                    // Starts as an empty list, so a summary without jobSummaryFlags carries an
                    // empty list rather than null.
                    List<Physician> signatories = new ArrayList<Physician>();
                    if (soJobSummary.hasProperty("jobSummaryFlags"))
                    {//Signatory
                        SoapObject jobSummaryFlags = (SoapObject) soJobSummary.getPropertySafely("jobSummaryFlags");
                        for (int f = 0; f < jobSummaryFlags.getPropertyCount(); f++)
                        {
                            PropertyInfo flagInfo = new PropertyInfo();
                            jobSummaryFlags.getPropertyInfo(f, flagInfo);
                            // Matched with case-sensitive equals, unlike the case-insensitive
                            // jobSummary match above. Flags with any other name are ignored.
                            boolean isSignatory = "signatory".equals(flagInfo.getName());
                            if (isSignatory)
                            {
                                signatories.add(SoapPhysicianParserHelper.parsePhysician((SoapObject) jobSummaryFlags.getProperty(f)));
                            }
                        }
                    }
                    String jobId = soJobSummary.getPropertyAsString("jobId");
                    Integer jobVersion = SoapObjectParserHelper.parseAsInteger(soJobSummary, "jobVersion");
                    // The text must match a JobWorkflowState name exactly for valueOf to resolve
                    // it.
                    JobWorkflowState jobWorkflowState = JobWorkflowState.valueOf(soJobSummary.getPrimitivePropertyAsString("jobWorkflowState"));
                    // Boolean.valueOf gives true only for the text true, in any letter case; any
                    // other text, or null, gives false.
                    Boolean stat = Boolean.valueOf(soJobSummary.getPropertySafelyAsString("stat"));

                    JobSummary js = new JobSummary(authorTimestamp, clientFacility, dictator, attending, jobId,
                        jobVersion, jobWorkflowState, patient, stat, worktype, visit, false, signatories);
                    jobSummaries.add(js);
                }
            }
            // the server may request a diagnostics upload through diagReportKey
            if(soapObject.hasProperty("diagReportKey"))
            {
                String diagReportKey = soapObject.getPropertyAsString("diagReportKey");

                //don't add if service response does not contain DiagReportKey element (blank one would be added)
                if(!diagReportKey.isEmpty())
                {
                    // Runs only after every job has been parsed. For example, a reply with two
                    // jobSummary children and one non-empty diagReportKey yields two summaries and
                    // one upload request.
                    DependencyInjectionDelegate.getDataAccessComponent().diagnosticsManager().addNewServerTriggeredUploadRequest(diagReportKey);
                }

            }
            // On success the list is returned even when it is empty, for example when no child is
            // named jobSummary.
            return jobSummaries;
        }
        catch (WebServiceException e)
        {
            // SOAP faults and other WebServiceExceptions both fall through to the final return,
            // where jobSummaries is still null.
            logger.error("GetInboxService call failed", e);
            if (e.isSoapFault())
            {
            }
        }
        return jobSummaries;

    }

}
