/*
 * Fetches the standards, as Normal objects, from the flex SOAP service, filtered by one client
 * facility, worktype or user. Each public entry point passes exactly one filter to
 * getStandardsList and leaves the other two null. getStandardsList builds a
 * getStandardsListRequest, sends it through the injected webServiceRequest and maps each child of
 * the response to a Normal. The webServiceRequest field must be set by the factory or the members
 * injector before any call.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.beans.NormalType;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapObjectParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetStandardsListService {

    private static final Logger logger = LoggerFactory.getLogger(GetStandardsListService.class.getSimpleName());

    /**
     * Package-private so that the factory and the members injector in this package can assign it
     * after construction.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    public List<Normal> invokeGetStandardsListForCF(ClientFacility clientFacility) {
        return getStandardsList(null, clientFacility, null);
    }

    public List<Normal> invokeGetStandardsListForWorktype(Worktype worktype) {
        return getStandardsList(null, null, worktype);
    }

    public List<Normal> invokeGetStandardsListForUser(User user) {
        return getStandardsList(user, null, null);
    }

    /**
     * A null argument becomes the string "0" in its request field. For example,
     * invokeGetStandardsListForUser(u) sends cfCompanyId 0, workTypeId 0 and dictatorId set to u's
     * HTTP username.
     */
    private List<Normal> getStandardsList(User user, ClientFacility clientFacility, Worktype worktype) {
        SoapMessageElement root = new SoapMessageElement(true, "getStandardsListRequest", "http://www.service-host.example/services/v1/flex");
        SoapMessageElement cfIdAttr = new SoapMessageElement("cfCompanyId", (clientFacility != null ? clientFacility.getClientFacilityId() : "0"));
        SoapMessageElement workTypeIdAttrr = new SoapMessageElement("workTypeId", (worktype != null ? worktype.getWorktypeId() : "0"));
        // The dictator is identified by the HTTP auth username, not by a numeric id, and this
        // lookup runs outside the try block below.
        SoapMessageElement dictatorIdAttr = new SoapMessageElement("dictatorId", (user != null ? user.getHttpAuth().getHttpUsername() : "0"));

        root.addChildElement(cfIdAttr);
        root.addChildElement(workTypeIdAttrr);
        root.addChildElement(dictatorIdAttr);

        List<Normal> normals = new ArrayList<Normal>();

        try {
            // Only WebServiceException is caught, so any other exception raised while parsing the
            // response goes to the caller.
            SoapObject response = webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(), SoapMessageCreator.createSoapMessage(root)));

            // Each response property is one standard. The cast expects every child to be a
            // SoapObject.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                SoapObject standard = (SoapObject) response.getProperty(i);

                Long standardId = SoapObjectParserHelper.parseAsLong(standard, "standardId");
                String name = standard.getPrimitivePropertyAsString("name");
                String version = standard.getPrimitivePropertyAsString("version");
                // valueOf needs standardType to match an enum constant name exactly. An unknown
                // value throws IllegalArgumentException, which is not caught here and ends the
                // whole call.
                NormalType normalType = NormalType.valueOf(standard.getPrimitivePropertyAsString("standardType"));

                normals.add(new Normal(standardId, name, version, normalType));
            }
        } catch (WebServiceException e) {
            // Faults and other web-service errors both end with the empty list built above. The
            // callers only add the normals listed, so the ones they already hold are kept.
            if (!e.isSoapFault()) {
                // The non-fault branch logs only a message, not the exception.
                logger.error("Non retriable error");
            } else {
                logger.error("getStandardsList failed with a SOAP fault", e);
            }
        }
        return normals;
    }
}
