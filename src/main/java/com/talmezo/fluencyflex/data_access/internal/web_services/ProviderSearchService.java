/*
 * Searches the web service for physicians by last name and returns them as Physician objects.
 * invokeSearchProvider reads the search type and last name from the given map and adds the current
 * user's company id. It also sends empty first name, specialty and access code, sets a 10000
 * timeout, and sends the request. Each nested SoapObject in the reply is parsed into a Physician.
 * When a WebServiceException is thrown, the list gathered so far is returned rather than null.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPhysicianParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProviderSearchService {
    private static final Logger logger = LoggerFactory.getLogger(ProviderSearchService.class.getSimpleName());

    /**
     * Set by the injector after construction. invokeSearchProvider changes its timeout before each
     * call.
     */
    @Authenticated
    @Inject
    WebServiceRequest mWebServiceRequest;

    @Inject
    public ProviderSearchService() {
    }

    /**
     * termAndLoc is read only for the keys searchType and lName, and a missing key sends null in
     * that element. The current user and its company id must be non-null, or toString throws
     * before any request is sent.
     */
    public List<Physician> invokeSearchProvider(Map<String, String> termAndLoc) {
        User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();

        SoapMessageElement soapProviderSearch =
                new SoapMessageElement(true, "searchPhysiciansStrictRequest", "http://www.vendor.example/services/v1/flex");

        soapProviderSearch.addChildElement(new SoapMessageElement("searchType", termAndLoc.get("searchType")));
        // The company id comes from the logged-in user, not from the map, so the search is always
        // scoped to that user.
        soapProviderSearch.addChildElement(new SoapMessageElement("companyId", currentUser.getCompanyId().toString()));
        soapProviderSearch.addChildElement(new SoapMessageElement("firstName", ""));
        soapProviderSearch.addChildElement(new SoapMessageElement("lastName", termAndLoc.get("lName")));
        soapProviderSearch.addChildElement(new SoapMessageElement("specialty", ""));
        soapProviderSearch.addChildElement(new SoapMessageElement("accessCode", ""));

        List<Physician> returnList = new ArrayList<>();

        try {
            // The timeout is set on the injected request object before the call, so it also
            // applies to later calls made through that object.
            mWebServiceRequest.setTimeout(10000);
            SoapMessageCreator.createSoapMessage(soapProviderSearch);
            SoapObject resultSO = mWebServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(),
                    SoapMessageCreator.createSoapMessage(soapProviderSearch)));

            logger.debug("providerSearchService SO {}", resultSO);

            // Only SoapObject children are parsed, primitive properties of the reply are skipped,
            // and results keep the reply's order. Example: a reply with three child objects and
            // one primitive value gives three physicians.
            for (int i = 0; i < resultSO.getPropertyCount(); i++) {
                if (resultSO.getProperty(i) instanceof SoapObject) {
                    SoapObject so = (SoapObject) resultSO.getProperty(i);
                    logger.debug("ProviderSoapObject",so);
                    Physician physician = SoapPhysicianParserHelper.parsePhysician(so);
                    returnList.add(physician);
                }
            }

        } catch (WebServiceException wse) {
            // Logged only: ProviderSearchManagerImpl and the provider search screen copy the result
            // without a null check, so a failed call still gives the empty list.
            logger.error("ProviderSearchService call failed", wse);
            if (wse.isSoapFault()) {
                // SOAP faults are not handled; the list built so far is returned
            }
        }

        return returnList;
    }
}
