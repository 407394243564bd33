/*
 * Fetches client facilities by sending an empty getCreationClientFacilitiesRequest through the
 * authenticated request and parsing each top-level property of the reply as a ClientFacility. As a
 * side effect it turns the handoff-report preference on when any returned facility reports handoff
 * status true, and it never turns it off. On WebServiceException it still returns the list, which
 * is empty if the call itself failed.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapClientFacilityParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetClientFacilitiesService {

    private static final Logger logger = LoggerFactory.getLogger(GetClientFacilitiesService.class.getSimpleName());

    /**
     * Null until GetClientFacilitiesService_MembersInjector assigns it, so
     * invokeGetClientFacilities needs injection first.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    public GetClientFacilitiesService() {
    }

    public List<ClientFacility> invokeGetClientFacilities() {
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        SoapMessageElement soapMessageElement = new SoapMessageElement(true,
                "getCreationClientFacilitiesRequest",
                "http://www.vendor.example/services/v1/flex");

        // Created before the call, so a failed call returns an empty list rather than null.
        List<ClientFacility> clientFacilities = new ArrayList<>();
        try {
            // Unlike login and logout, no timeout is set here, so the request runs with whatever
            // timeout the request object already has.
            SoapObject result = webServiceRequest.makeWebServiceCall(
                    new WebServiceCommand(
                            getClass(),
                            SoapMessageCreator.createSoapMessage(
                                    soapMessageElement)));
            ClientFacility clientFacility;
            for (int i = 0; i < result.getPropertyCount(); i++) {
                System.out.println("Client facility soap objet:"+result.getProperty(i));
                clientFacility = SoapClientFacilityParserHelper.
                        parseClientFacility((SoapObject) result.getProperty(i));
                logger.info("Got Client Facility from server:"+clientFacility);
                // Sticky setting: a single facility with status true enables it, and false values
                // leave the stored preference as it was, for example set by an earlier call.
                if(clientFacility.getHandoffReportStatus()){
                    preferenceManager.setIsHandoffReportEnabled(true);
                }
                clientFacilities.add(clientFacility);

            }
        } catch (WebServiceException serviceException) {
            serviceException.isSoapFault();
        }
       return clientFacilities;
    }

}
