/*
 * Registers a push-notification device token with the web service. When the reply is non-null, it
 * saves that token as the last used token in the preferences. invokeRegisterDevice wraps
 * deviceToken and appID in a notificationDevice element, sets a 10000 timeout and sends the
 * message. Nothing is returned. A WebServiceException is caught here and logged only when it is
 * not a SOAP fault.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import javax.inject.Inject;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterDeviceService {
    private static final Logger logger = LoggerFactory.getLogger(RegisterDeviceService.class.getSimpleName());

    @Authenticated @Inject
    WebServiceRequest webServiceRequest;

    @Inject
    public RegisterDeviceService() {
    }

    /**
     * Returns normally whether or not the registration went through. Success shows only as the
     * stored last used token changing to deviceToken.
     */
    public void invokeRegisterDevice(String deviceToken, String appId) {
        SoapMessageElement soapElement =
                new SoapMessageElement(true, "registerDeviceRequest", "http://www.vendor.example/services/v1/flex");

        SoapMessageElement notificationDevice = new SoapMessageElement(true,"notificationDevice");
        notificationDevice.addChildElement(new SoapMessageElement("deviceToken", deviceToken));
        notificationDevice.addChildElement(new SoapMessageElement("appID", appId));

        soapElement.addChildElement(notificationDevice);

        // The timeout is set before the try block, so it stays on the injected request even if the
        // call then fails.
        webServiceRequest.setTimeout(10000);
        try {
            SoapObject result = webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(),
                    SoapMessageCreator.createSoapMessage(soapElement)));

            // The token is stored only after a non-null reply, so a failed call leaves the
            // previously stored token unchanged.
            if (null != result) {
                PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
                // If the preference manager is null, saving is skipped and no error is raised.
                if(preferenceManager != null) {
                    preferenceManager.setLastUsedToken(deviceToken);
                }
            }
        } catch (WebServiceException wse) {
            if (wse.isSoapFault()) {
                // SOAP faults are not handled
            } else {
                logger.error("Non retriable error in call to register device for push notifications!");
            }
        }
    }
}
