/*
 * Fetches an identity provider's icon from the SSO assistant service and returns it as base64
 * text. The class extends WebServiceRequestImpl and overrides the single-argument
 * makeWebServiceCall, so GetIdpIcon's call goes to the URLUtil SSO assistant URL. It carries a
 * fixed SOAPAction header through the base class's three-argument overload. GetIdpIcon sends the
 * provider name or URI, reads GetIdentityProviderIconResult if present and strips the PNG data-URI
 * prefix. Failures are logged and give null, and for a SOAP fault the name of the first error
 * element is logged too.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequestImpl;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetIdpProviderIconService extends WebServiceRequestImpl {

    private static final Logger logger = LoggerFactory.getLogger(GetIdpProviderIconService.class.getSimpleName());

    public String GetIdpIcon(String idpProviderNameEndpoint) {
        SoapMessageElement rootElement = new SoapMessageElement(true,
                "GetIdentityProviderIcon", "http://ssoassistant.example/security/sso-assistant-services/2014/06/");
        // The "n0:" prefix is written into the element name itself; the other requests in this
        // package use unprefixed child names.
        rootElement.addChildElement(new SoapMessageElement("n0:providerNameorURI", idpProviderNameEndpoint));

        try {
            SoapSerializationEnvelope envelope = SoapMessageCreator.createSoapMessage(rootElement);
            new MarshalDate().register(envelope);

            // Dispatches to the override below, not to the base class version.
            SoapObject responseObject = makeWebServiceCall(
                    new WebServiceCommand(getClass(), envelope)
            );

            logger.info(responseObject.toString());
            new ArrayList<>();
            logger.debug("soap response:" + responseObject.getPropertySafely("GetIdentityProviderIconResult"));
            String olresult = null;

            // Both checks leave olresult null when the property is missing or holds null. In
            // either case null is returned, just as on failure.
            if (responseObject.hasProperty("GetIdentityProviderIconResult") && responseObject.getPropertySafely("GetIdentityProviderIconResult") != null) {
                olresult = responseObject.getPropertySafely("GetIdentityProviderIconResult").toString();
                // replaceAll removes every occurrence of the prefix, not just a leading one. For
                // example, "data:image/png;base64,ABC" becomes "ABC", while a value without the
                // prefix is returned unchanged.
                olresult = olresult.replaceAll("data:image/png;base64,", "");
            }

            return olresult;


        } catch (WebServiceException e) {
            logger.error("IDP icon getting error", e);
            if (e.isSoapFault()) {
                SoapFault soapFault = (SoapFault) e.getCause();
                // Each condition guards the next, so getElement(0) runs only when detail exists,
                // has children and starts with an element.
                if (soapFault.detail != null && soapFault.detail.getChildCount() > 0 && soapFault.detail.getType(0) == Node.ELEMENT) {
                    Node errorsElement = soapFault.detail.getElement(0);
                    if (errorsElement.getChildCount() > 0) {
                        // The first child of the errors element is logged by name only if it is
                        // itself an element; a text node is skipped.
                        if (errorsElement.getType(0) == Node.ELEMENT) {
                            Element error = errorsElement.getElement(0);
                            logger.info("Error:" + error.getName());
                        }
                    }
                }
            }
        }
        return null;
    }



    /**
     * Builds the target URL and a one-entry header list on every call, then delegates to the base
     * class overload that takes both.
     */
    @Override
    public SoapObject makeWebServiceCall(WebServiceCommand command) throws WebServiceException {
        String requestURI = URLUtil.getIdentityProviderSSOAssistantURL();

        List<org.ksoap2.HeaderProperty> requestHeaders = new ArrayList<>();
        requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderIcon"));

        return makeWebServiceCall(command, requestHeaders, requestURI);
    }
}
