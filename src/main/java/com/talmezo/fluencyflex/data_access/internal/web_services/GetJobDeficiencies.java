/*
 * Sends a getJobDeficienciesRequest carrying a worktype id and a company id, and turns each child
 * of the reply into a DeficientJobs that pairs a JobSummary with a TATIndicator. Each child is
 * treated as a wrapper holding a jobSummary object and a tatIndicator object. The summary is built
 * field by field with the same parser helpers the inbox parse uses. A failed indicator parse is
 * logged and leaves the indicator null, and a WebServiceException is logged before the list is
 * returned.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.DeficientJobs;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.TATIndicator;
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
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapTATIndicatorParserHelper;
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

public class GetJobDeficiencies {
    private static final Logger logger = LoggerFactory.getLogger(GetJobDeficiencies.class. getSimpleName());

    /**
     * Set by GetJobDeficiencies_MembersInjector, which relies on the field being package-private.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * Never returns null. The list is empty when the call throws WebServiceException or the reply
     * has no children.
     */
    public List<DeficientJobs> invokeGetJobs(Long companyId, Long worktypeId) {

        SoapMessageElement root = new SoapMessageElement(true, "getJobDeficienciesRequest", "http://www.medquist.com/services/v1/flex");

        // worktypeId is added before companyId, the reverse of the parameter order, so children
        // appear in that order in the request.
        SoapMessageElement worktypeIDRef = new SoapMessageElement("worktypeId", worktypeId);
        root.addChildElement(worktypeIDRef);
        SoapMessageElement companyIdRef = new SoapMessageElement("companyId", companyId);
        root.addChildElement(companyIdRef);

        // Created before the try so the same list can be returned after a failed call.
        List<DeficientJobs> deficiencies = new ArrayList<>();
        try {
            WebServiceCommand command = new WebServiceCommand(getClass(), SoapMessageCreator.createSoapMessage(root));
            SoapObject soapObject = webServiceRequest.makeWebServiceCall(command);
            logger.debug("GetJobDeficiencies SO name: "+soapObject.getName() );

            // Unlike the inbox parse, children are not filtered by name. Every child is cast to
            // SoapObject and expected to hold a jobSummary.
            for(int i=0, size = soapObject.getPropertyCount(); i< size; i++)
            {
                System.out.println("Deficient jobs soapobject:"+soapObject.getProperty(i));
                SoapObject obj = (SoapObject) soapObject.getProperty(i);
                SoapObject jobSummary = (SoapObject) obj.getPropertySafely("jobSummary");
                logger.debug("jobDeficiency obj:" +jobSummary);
                PropertyInfo soPropertyInfo = new PropertyInfo();
                soapObject.getPropertyInfo(i, soPropertyInfo);
                ClientFacility clientFacility = jobSummary.hasProperty("clientFacility") ? SoapClientFacilityParserHelper.parseClientFacility((SoapObject) jobSummary.getPropertySafely("clientFacility")) : null;
                Physician dictator = jobSummary.hasProperty("dictator") ? SoapPhysicianParserHelper.parsePhysician((SoapObject) jobSummary.getPropertySafely("dictator")) : null;
                Physician attending = jobSummary.hasProperty("attending") ? SoapPhysicianParserHelper.parsePhysician((SoapObject) jobSummary.getPropertySafely("attending")) : null;
                Worktype worktype = jobSummary.hasProperty("worktype") ? SoapWorktypeParserHelper.parseWorktype((SoapObject) jobSummary.getPropertySafely("worktype")) : null;
                Patient patient = null;
                Visit visit = null;
                if (jobSummary.hasProperty("patient"))
                {
                    patient = SoapPatientParserHelper.parsePatient((SoapObject) jobSummary.getPropertySafely("patient"));
                    // Only the first visit of the parsed patient is kept.
                    if (patient.getVisits().size() > 0)
                    {
                        visit = (Visit) patient.getVisits().get(0);
                    }
                }
                Date authorTimestamp = jobSummary.hasProperty("authorTimestamp") ? IsoDate.stringToDate(jobSummary.getPropertyAsString("authorTimestamp"), IsoDate.DATE_TIME) : null;
                String jobId = jobSummary.getPropertyAsString("jobId");
                Integer jobVersion = SoapObjectParserHelper.parseAsInteger(jobSummary, "jobVersion");
                // The text must match a JobWorkflowState name exactly for valueOf to resolve it.
                JobWorkflowState jobWorkflowState = JobWorkflowState.valueOf(jobSummary.getPrimitivePropertyAsString("jobWorkflowState"));
                // true only for the text true in any letter case; any other text, or null, gives
                // false.
                Boolean stat = Boolean.valueOf(jobSummary.getPropertySafelyAsString("stat"));
                JobSummary js = null;
                TATIndicator ind = null;
                try {
                    // Any exception from reading or parsing tatIndicator is caught, so the job is
                    // still added, just with a null indicator.
                    ind = SoapTATIndicatorParserHelper.parseTATIndicator((SoapObject) obj.getPropertySafely("tatIndicator"));
                }catch (Exception e){
                    logger.error("May be there is no tatIndicator for the doc:" + jobId, e);
                }

                // Signatories are passed as null here, whereas the inbox parse passes a list that
                // may be empty.
                js =  new JobSummary(authorTimestamp, clientFacility, dictator, attending, jobId,jobVersion, jobWorkflowState, patient, stat, worktype, visit,false, null);
                DeficientJobs dj =  new DeficientJobs(js,ind);
                deficiencies.add(dj);
            }
        } catch (WebServiceException e) {
            // Faults and other call failures are only logged; the method still returns the list
            // built so far, which is empty when the call itself failed.
            logger.error("Webservice exception ", e);
            if (e.isSoapFault()) {
            }
        }
        return deficiencies;
    }
}
