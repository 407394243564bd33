/*
 * Retrieves the worktypes of one client facility from the flex SOAP service. invokeGetWorktypes
 * wraps the facility id in a getOrgWorktypesRequest and sends it through the injected
 * webServiceRequest. Each child of the response is handed to
 * SoapWorktypeParserHelper.parseWorktype. The webServiceRequest field must be set by the factory
 * or the members injector before the method is used.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapWorktypeParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetWorktypesService {

    private static final Logger logger = LoggerFactory.getLogger(GetWorktypesService.class.getSimpleName());

    /**
     * Package-private so that the injector and the factory in this package can assign it after
     * construction.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * cfId is nested inside a worktypesKey element, not placed directly under the request root.
     * The result keeps the response order. A WebServiceException yields null, so the caller can
     * tell a failed call from a facility without worktypes.
     */
    public List<Worktype> invokeGetWorktypes(Long clientFacilityId) {
        SoapMessageElement root = new SoapMessageElement(true, "getOrgWorktypesRequest", "http://www.service-host.example/services/v1/flex");
        SoapMessageElement worktypesKey = new SoapMessageElement(true, "worktypesKey");
        SoapMessageElement cfId = new SoapMessageElement("cfId", clientFacilityId);

        worktypesKey.addChildElement(cfId);
        root.addChildElement(worktypesKey);

        List<Worktype> worktypeList = new ArrayList<Worktype>();

        try {
            SoapObject response = webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(), SoapMessageCreator.createSoapMessage(root)));
            logger.debug("GetWorktypesService SO name: " + response);

            // Every child is cast to SoapObject and parsed. Exceptions other than
            // WebServiceException, such as a failed cast, reach the caller.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                // The property is read twice, once for the info log and once for parsing.
                logger.info("Worktype soapobject:" + response.getProperty(i));
                SoapObject wt = (SoapObject) response.getProperty(i);
                worktypeList.add(SoapWorktypeParserHelper.parseWorktype(wt));
            }

        } catch (WebServiceException e) {
            logger.error("GetWorktypesService call failed", e);
            if (e.isSoapFault()) {
            }
            // Any worktypes already added are discarded, so a WebServiceException yields null
            // rather than a partial list.
            return null;
        }

        return worktypeList;

    }
}
