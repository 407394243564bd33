/*
 * Asks the server whether a job can still be treated as a draft by sending a searchJobsRequest
 * keyed on its job ID and inspecting the first job in the reply. The request is built as a
 * SoapMessageElement tree, converted to a ksoap2 envelope, and sent through the injected
 * WebServiceRequest. Any WebServiceException is logged and reported as false.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.MarshalEnum;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchJobService {

    private static final Logger logger = LoggerFactory.getLogger(SearchJobService.class.getName());

    /**
     * Injected through package access; it must be set before invokeIsJobStillDraft runs.
     */
    @Authenticated
    WebServiceRequest mWebServiceRequest;

    /**
     *  Searches for the job by jobID and returns true if its documentStage is DRAFT, or if it is SUSPENDED and the
     *  jobID returned from the server is the same as the one passed in.
     */
    public Boolean invokeIsJobStillDraft(String jobId) {
        SoapMessageElement root = new SoapMessageElement(true, "searchJobsRequest", "http://www.transcription.example/services/v1/flex");

        SoapMessageElement searchItems = new SoapMessageElement(true, "searchItems");
        searchItems.addChildElement(new SoapMessageElement("jobID", jobId));
        root.addChildElement(searchItems);

        // Requests the first page of up to 25 results, ordered by patient name.
        root.addChildElement(new SoapMessageElement("pagingOffset", 0));
        root.addChildElement(new SoapMessageElement("pagingMax", 25));
        root.addChildElement(new SoapMessageElement("order", "PATIENT_NAME"));

        try{
            SoapSerializationEnvelope soapMessage = SoapMessageCreator.createSoapMessage(root);
            (new MarshalEnum(SourceType.class, "SearchJob")).register(soapMessage);
            mWebServiceRequest.setTimeout(20000);
            SoapObject response = mWebServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), soapMessage));
            // Only the first returned job is examined; a reply with no properties, or a first job
            // in any other stage, gives false.
            if (response.getPropertyCount() > 0) {
                SoapObject jobObj = (SoapObject) response.getProperty(0);
                String responseJobId = jobObj.getPropertyAsString("jobID");
                String documentStage = jobObj.getPropertyAsString("documentStage");

                // DRAFT is accepted whatever job ID came back, while SUSPENDED counts only when
                // the returned ID matches the requested one ignoring case. For example, asking for
                // "j1" and getting "J1" SUSPENDED gives true.
                if (documentStage.equalsIgnoreCase("DRAFT")){
                    return true;
                } else if (documentStage.equalsIgnoreCase("SUSPENDED") &&  jobId.equalsIgnoreCase(responseJobId)){
                    return true;
                }
            }
        }catch (WebServiceException e){
            // Failures never reach the caller: they are logged and the method falls through to
            // false, so the Boolean result is never null.
            logger.error("Exception", e);
        }
        return false;
    }
}
