/*
 * Calls the "getStandardContent" SOAP operation for one standard id and returns the first reply
 * element named "standardContent" as a NormalContent. The request carries the id as a "standardId"
 * child element. Its "content" and "version" properties become the NormalContent's text and
 * version. WebServiceException is logged, not rethrown, and the method returns null. The
 * webServiceRequest field must be injected before the call.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.NormalContent;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for invoking the "getStandardContent" web service
 */
public class GetStandardContentService {

    private final static Logger logger = LoggerFactory.getLogger(GetStandardContentService.class.getSimpleName());

    /**
     * Injected by the members injector; null after plain construction.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    public GetStandardContentService() { }


    /**
     * Execute the "getStandardContent" web service.
     * @param standardId   Id of the normal content we want to retrieve
     * @return             the requested {@link NormalContent} object, or null if none was found
     */
    public NormalContent invokeGetStandardContent(Long standardId) {
        SoapMessageElement soapMessage = new SoapMessageElement(true, "getStandardContentRequest",
                "http://ws.example/services/v1/flex");
        // The id is placed in the request as a Long object; its serialization is left to
        // SoapMessageCreator.
        soapMessage.addChildElement(new SoapMessageElement("standardId", standardId));
        SoapObject resultSoapObject;
        try {
            resultSoapObject = webServiceRequest.makeWebServiceCall(new WebServiceCommand
                    (this.getClass(), SoapMessageCreator.createSoapMessage(soapMessage)));
            // Return the first "standardContent" property.
            for (int i = 0; i < resultSoapObject.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                resultSoapObject.getPropertyInfo(i,info);
                // Case-insensitive match on the element name; other reply properties are skipped.
                if (info.getName().equalsIgnoreCase("standardContent")) {
                    SoapObject contentResultSO = (SoapObject) resultSoapObject.getProperty(i);
                    String text = contentResultSO.getPropertyAsString("content");
                    String version = contentResultSO.getPropertyAsString("version");
                    // The id comes from the argument, not from the reply, so the result always
                    // carries the requested standardId.
                    NormalContent normalContent = new NormalContent(standardId, version, text);
                    logger.debug("Got new normal content: "+normalContent);
                    return normalContent;
                }
            }
        } catch (WebServiceException e) {
            // The branches differ only in the log message; both fall through to return null.
            if (e.isSoapFault()) {
                logger.error("getStandardContent failed with a SOAP fault", e);
            } else {
                logger.error("Non retriable error", e);
            }
        }
        // Null covers both a failed call and a reply with no "standardContent" element; callers
        // cannot tell these apart.
        return null;
    }
}
