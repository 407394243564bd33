/*
 * Downloads the list of identity providers from the SSO assistant service and returns them as
 * IdentityProvider beans. Both the request element and the SOAPAction header are chosen by
 * switching on the current connection value from PreferenceManager. PreferenceManager is looked up
 * through DependencyInjectionDelegate on each call rather than injected. The reply is read on two
 * levels: each top-level property is a container, and each of its children describes one provider.
 * The class overrides the single-argument makeWebServiceCall to reach the SSO assistant URL, and a
 * WebServiceException is logged and gives null.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.IdentityProvider;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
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

public class GetIdpProviderListService extends WebServiceRequestImpl {

    private static final Logger logger = LoggerFactory.getLogger(GetIdpProviderListService.class.getSimpleName());

    public List<IdentityProvider> GetIdpProviderList() {
        // Because the preference manager is fetched per call, a changed connection takes effect on
        // the next request without building a new service.
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        SoapMessageElement rootElement;
        // Selected by the current connection
        switch (preferenceManager.getCurrentConnectionValue()) {
            // Both case groups build the same GetIdentityProviderListWithTokenType element, and
            // any connection not listed leaves rootElement null.
            case USA_PRODUCTION:
            case DACH:
            case AUSTRALIA_LEGACY:
            case CANADA_PRODUCTION:
            case UK:
            case UK_NHS:
            case AUSTRALIA_PRODUCTION:
            case LOCAL:
                // No child elements are added, so the request carries no arguments.
                rootElement = new SoapMessageElement(true, "GetIdentityProviderListWithTokenType", "http://ssoassistant.example/security/sso-assistant-services/2014/06/");
                break;
            case NPDQA1:
            case DEV:
                rootElement = new SoapMessageElement(true, "GetIdentityProviderListWithTokenType", "http://ssoassistant.example/security/sso-assistant-services/2014/06/");
                break;
            default:
                rootElement = null;
                break;
        }

        try {
            SoapSerializationEnvelope envelope = SoapMessageCreator.createSoapMessage(rootElement);
            new MarshalDate().register(envelope);

            SoapObject responseObject = makeWebServiceCall(
                    new WebServiceCommand(getClass(), envelope)
            );
            logger.info(responseObject.toString());
            List<IdentityProvider> idpProviderList = new ArrayList<>();
            // The outer loop walks the containers and the inner loop walks the providers in each
            // one. A reply with one container of three providers and another of two yields five
            // entries, in reply order.
            for(int i = 0; i < responseObject.getPropertyCount(); i++) {
                SoapObject storage = (SoapObject) responseObject.getProperty(i);
                logger.info("each item:" + storage.toString());
                for(int j = 0; j < storage.getPropertyCount(); j++) {
                    SoapObject reportStorageParameters = (SoapObject) storage.getProperty(j);
                    // DisplayName and IdpUri use the Safely getter, which in ksoap2 tolerates a
                    // missing property. ProviderType and UsernameEndpoint use the plain getter,
                    // which throws a runtime exception, not a WebServiceException, when the
                    // property is absent.
                    String displayname = reportStorageParameters.getPrimitivePropertySafelyAsString("DisplayName");
                    String uri = reportStorageParameters.getPrimitivePropertySafelyAsString("IdpUri");
                    String type = reportStorageParameters.getPrimitivePropertyAsString("ProviderType");

                    // TokenType may be absent
                  String tokentype ="";
                   // The hasProperty check is what lets the plain getter be used for TokenType
                   // without failing on a missing value.
                   if(reportStorageParameters.hasProperty("TokenType")) {
                        tokentype = reportStorageParameters.getPrimitivePropertyAsString("TokenType");
                    }

                    String usernameEndpoint = reportStorageParameters.getPrimitivePropertyAsString("UsernameEndpoint");

                    // Constructor order is display name, URI, provider type, username endpoint,
                    // token type, which differs from the order the values are read.
                    IdentityProvider identityProvider = new IdentityProvider(displayname,uri,type,usernameEndpoint, tokentype);
                    idpProviderList.add(identityProvider);
                }
            }

            return idpProviderList;

        } catch (WebServiceException e) {
            logger.error("IDP getting error", e);
            // Fault handling matches the icon service: the first error element's name is logged if
            // the detail holds one.
            if (e.isSoapFault()) {
                SoapFault soapFault = (SoapFault) e.getCause();
                if (soapFault.detail != null && soapFault.detail.getChildCount() > 0 && soapFault.detail.getType(0) == Node.ELEMENT) {
                    Node errorsElement = soapFault.detail.getElement(0);
                    if (errorsElement.getChildCount() > 0) {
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
     * Every connection listed in the switch adds the same SOAPAction header. Any other connection
     * reaches the default and sends no SOAPAction header. The target URL comes from URLUtil and
     * does not depend on the switch.
     */
    @Override
    public SoapObject makeWebServiceCall(WebServiceCommand command) throws WebServiceException {
        String requestURI = URLUtil.getIdentityProviderSSOAssistantURL();

        List<org.ksoap2.HeaderProperty> requestHeaders = new ArrayList<>();
        // The connection is read again here, separately from the read in GetIdpProviderList.
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        switch (preferenceManager.getCurrentConnectionValue()) {
            case NPDQA1:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            case DEV:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            case AUSTRALIA_LEGACY:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            case AUSTRALIA_PRODUCTION:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            case UK_NHS:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            case USA_PRODUCTION:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            case CANADA_PRODUCTION:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            case UK:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            case DACH:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            case LOCAL:
                requestHeaders.add(new org.ksoap2.HeaderProperty("SOAPAction", "http://ssoassistant.example/security/sso-assistant-services/2014/06/ISsoAssistantService/GetIdentityProviderListWithTokenType"));
                break;
            default:
                break;
        }


        return makeWebServiceCall(command, requestHeaders, requestURI);
    }

    public void printLongDebugString(String issue) {
    }
}
