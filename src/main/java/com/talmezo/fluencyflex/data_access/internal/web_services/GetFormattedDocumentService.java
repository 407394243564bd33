/*
 * Requests a PDF rendering of an existing job by sending FormatJob with the job id and
 * OutputFormat PDF through the injected webServiceRequest, then base64-decodes FormatJobResult.
 * Unlike GetDelegateInboxService, it sets no timeout before the call.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.util.Base64;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFormattedDocumentService {
    private static final Logger logger = LoggerFactory.getLogger(GetFormattedDocumentService.class.getSimpleName());

    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * Invoke the format job service.
     *
     * @param jobId = the ID of the job we wish to download.
     * @return the decoded PDF, "*" bytes on a SOAP fault, or null
     */
    public byte[] invokeGetFormattedDocument(String jobId) {

        SoapMessageElement rootElement = new SoapMessageElement(true, "FormatJob", "http://www.flex-services.example/services/v1/flex");

        // The job id is logged at debug level before it is added to the message.
        logger.debug("adding root element:JobID" + jobId);
        rootElement.addChildElement(new SoapMessageElement("JobID", jobId));
        rootElement.addChildElement(new SoapMessageElement("OutputFormat", "PDF"));

        try {
            SoapObject result = webServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), SoapMessageCreator.createSoapMessage(rootElement)));
            logger.debug("GetFormatted Document SO: " + result);

            byte[] imageData;

            // A reply with no properties skips decoding and returns null.
            if (result.getPropertyCount() > 0) {
                String res = result.getPropertyAsString("FormatJobResult");
                try {
                    imageData = Base64.decode(res, Base64.NO_WRAP);
                } catch (Exception e) {
                    logger.error("historical document PDF was not proper base64 ");
                    // Undecodable content becomes a one-byte array, which is distinct from both
                    // the "*" fault marker and null.
                    imageData = new byte[1];
                }

                return imageData;
            }

        } catch (WebServiceException e) {
            // A WebServiceException that is not a SOAP fault is swallowed here and ends in the
            // null return.
            if (e.isSoapFault()) {
                return "*".getBytes();
            }
        }

        return null;
    }
}
