/*
 * Requests one historical document by document id and client facility through the injected
 * authenticated WebServiceRequest. It returns the document's cda text, decoded from Base64. The
 * request is a GetDocumentRequest tree, turned into an envelope and wrapped in a
 * WebServiceCommand. A WebServiceException or a decode failure ends in an empty string instead of
 * an exception.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.util.Base64;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import javax.inject.Inject;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveHistoricalDocService
{
    private static final Logger logger = LoggerFactory.getLogger(HistoricalDocumentsSearchService.class.getSimpleName());

    /**
     * The factory sets this field through the members injector after construction, so it is null
     * until then.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    @Inject
    RetrieveHistoricalDocService()
    {
    }


    /**
     * Returns an empty string when no SoapObject property arrives, when a WebServiceException is
     * caught, or when the cda value is not valid Base64.
     */
    public String invokeGetHistoricalDocument(String documentId, String clientFacilityId)
    {
        // Set the entire SOAP message tree
        SoapMessageElement elemRequest = new SoapMessageElement(true, "GetDocumentRequest", "http://www.flexservice.example/services/v1/flex");
        elemRequest.addChildElement(new SoapMessageElement("clientFacilityId", clientFacilityId));
        elemRequest.addChildElement(new SoapMessageElement("documentId", documentId));

        String cda = "";
        try
        {
            // The timeout is set on the injected request before the command is sent, so it is in
            // place for this call.
            webServiceRequest.setTimeout(10000);
            SoapObject resp = null;
            SoapSerializationEnvelope soapMessage = SoapMessageCreator.createSoapMessage(elemRequest);
            WebServiceCommand command = new WebServiceCommand(getClass(), soapMessage);
            resp = webServiceRequest.makeWebServiceCall(command);
            logger.debug("GetDocumentRequest SO:" + resp);
            // Each SoapObject property overwrites cda, so when there are several, the last one
            // wins; for example, two results where the second holds bad Base64 return an empty
            // string even if the first decoded.
            for (int l = 0; l < resp.getPropertyCount(); l++)
            {

                if (resp.getProperty(l) instanceof SoapObject)
                {
                    SoapObject result = (SoapObject) resp.getProperty(l);

                    logger.debug("GetDocumentRequest SO:" + result);
                    cda = result.getPropertyAsString("cda");
                    // only the cda just read is decoded; other properties leave the result as it is
                    try{
                        byte[] decoded = Base64.decode(cda, Base64.NO_WRAP);
                        // The decoded bytes become text in the platform default charset, which is
                        // UTF-8 on Android.
                        cda = new String(decoded);
                    }catch (Exception e){
                        logger.error("historical document CDA was not proper base64 ");
                        cda = "";
                    }
                }
            }
        }
        catch (WebServiceException soape)
        {
            if (soape.isSoapFault())
            {
                // SOAP faults are not handled further; an empty document is returned
            }
        }
        return cda;

    }
}
