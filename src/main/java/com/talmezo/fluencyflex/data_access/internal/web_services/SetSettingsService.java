/*
 * Sends a user's settings to the server in one SOAP request. invokeSetSettings builds a root
 * element and adds one child per setting, holding its name, a delete flag and its value. It then
 * serializes the tree with SoapMessageCreator and sends it through the injected request. Failures
 * are only logged and never rethrown, so callers get no signal of success or failure.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetSettingsService {

    private static final Logger logger = LoggerFactory.getLogger(SetSettingsService.class.getSimpleName());

    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * userSettingList must not be null, and the request field must already be injected. An empty
     * list still sends a root element with no children.
     */
    public void invokeSetSettings(List<UserSetting> userSettingList) {

        SoapMessageElement setSettingsRequestElement = new SoapMessageElement(Boolean.TRUE, "setSettingsRequest", "http://services.example/services/v1/flex");

        for (UserSetting userSetting : userSettingList) {
            SoapMessageElement settingInput = new SoapMessageElement(Boolean.TRUE, "settingInput");
            settingInput.addChildElement(new SoapMessageElement("name", userSetting.getName()));
            // The delete flag is always 0 here, and no path in this method sends any other value.
            settingInput.addChildElement(new SoapMessageElement("delete", "0"));
            settingInput.addChildElement(new SoapMessageElement("value", userSetting.getValue()));

            setSettingsRequestElement.addChildElement(settingInput);
        }
        webServiceRequest.setTimeout(10000);
        try {
                webServiceRequest.makeWebServiceCall(new WebServiceCommand(getClass(), SoapMessageCreator.createSoapMessage(setSettingsRequestElement)));
        } catch (WebServiceException e) {
            // Both branches only log. A SOAP fault and any other WebServiceException differ just
            // in the message.
            if(!e.isSoapFault()){
                logger.error("Non retriable error", e);
            } else {
                logger.error("Server fault while saving settings", e);
            }
        }
    }
}
