/*
 * Asks the server to unsign one job by sending the job's id and version in a SOAP request through
 * the injected request. invokeUnsignDocument reports the outcome as a Boolean. It returns true
 * once the call returns without a WebServiceException, and false when one is thrown.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsignDocumentService {
    private static final Logger logger = LoggerFactory.getLogger(UnsignDocumentService.class.getSimpleName());

    @Authenticated
    WebServiceRequest mWebResourceRequest;

    public Boolean invokeUnsignDocument(Document document) {
        // success starts as true, and only the catch block clears it. A call that returns any
        // response, even null, therefore counts as success.
        boolean success = true;
        SoapMessageElement root = new SoapMessageElement(Boolean.TRUE, "unsignJobRequest", "http://services.example/services/v1/flex");
        // document must not be null. Its id and version become the jobId and jobVersion children.
        root.addChildElement(new SoapMessageElement("jobId", document.getDocumentId()));
        root.addChildElement(new SoapMessageElement("jobVersion", document.getJobVersion()));
        try {
            mWebResourceRequest.setTimeout(5000);
            SoapObject soapObject =
                    mWebResourceRequest.makeWebServiceCall(new WebServiceCommand(getClass(), SoapMessageCreator.createSoapMessage(root)));
            logger.debug("UnsignDocument SO:" + soapObject);
        } catch (WebServiceException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
