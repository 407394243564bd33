/*
 * Sends a SOAP request that sets one appointment's document-created-externally flag, using the
 * authenticated request object, and reports the outcome as a boolean. The response body is
 * ignored. True means only that makeWebServiceCall returned without throwing a
 * WebServiceException.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppointmentDoneExternallyService {

    private static final Logger logger = LoggerFactory.getLogger(AppointmentDoneExternallyService.class.getSimpleName());
    /**
     * Injected by AppointmentDoneExternallyService_MembersInjector. It is null until then.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * Sets the appointment's "document created externally" flag.
     *
     * @param appointmentId id of the appointment
     * @param isDone value of the flag
     * @return true if the web service call succeeded, false otherwise
     */
    public boolean invokeMarkExternally(long appointmentId, boolean isDone) {
        SoapMessageElement setMultiDocumentCreatedExternal = new SoapMessageElement(true, "setMultiDocumentCreatedExternalRequest", "http://www.vendor.example/services/v1/flex");
        // The id goes in as a long and the flag as a boolean, through the name/value
        // SoapMessageElement constructor.
        setMultiDocumentCreatedExternal.addChildElement(new SoapMessageElement("appointmentId", appointmentId));
        setMultiDocumentCreatedExternal.addChildElement(new SoapMessageElement("documentCreatedExternal", isDone));

        try {
            // No timeout is set here, so the request object's current setting applies.
            this.webServiceRequest.makeWebServiceCall(new WebServiceCommand(
                    this.getClass(), SoapMessageCreator.createSoapMessage(setMultiDocumentCreatedExternal)));
            return true;
        } catch (WebServiceException wse) {
            // Only WebServiceException is caught. Any other exception leaves the method instead of
            // producing false.
            logger.error("Error in webservice", wse);
        }

        return false;
    }

}
