package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for invoking the "getSettings" web service
 */
public class GetSettingsService {

    /**
     * The logger is named by the simple class name.
     */
    private final static Logger logger = LoggerFactory.getLogger(GetSettingsService.class.getSimpleName());

    /**
     * This field is package-private so the injector can assign it. It is null until then.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;


    public GetSettingsService() { }

    /**
     * Execute the "getSettings" web service.
     * @return      a {@link java.util.Map} that maps the name of a setting to a {@link UserSetting}
     *              object, or null when the call fails.
     */
    public Map<String, UserSetting> invokeGetSettings() {
        // Create the soap message.
        SoapMessageElement soapMessage = new SoapMessageElement(true, "getSettingsRequest",
                "http://ws.example/services/v1/flex");
        // Create the result set.
        Map<String, UserSetting> settingsMap = new HashMap<String, UserSetting>();
        // WebServiceException is caught here, so callers get null on failure, never this
        // exception, and an empty map only for a reply with no settings.
        try {
            // Make the service call.
            SoapObject so = webServiceRequest.makeWebServiceCall(new WebServiceCommand
                    (this.getClass(), SoapMessageCreator.createSoapMessage(soapMessage)));
            // Create Setting and add it to the the Map.
            for (int i = 0; i < so.getPropertyCount(); i++) {
                // Each child must be a SoapObject with name and value entries. A plain value child
                // throws ClassCastException, which is not caught.
                SoapObject resultContents = (SoapObject) so.getProperty(i);
                String name = resultContents.getPropertyAsString("name");
                String value = resultContents.getPropertyAsString("value");
                logger.debug("Setting name:" + name + " value:" + value);
                UserSetting setting = new UserSetting(name, value);
                // Settings are keyed by name in a HashMap. A repeated name keeps the last value,
                // and iteration order does not follow the reply.
                settingsMap.put(name, setting);
            }
        } catch (WebServiceException e) {
            if (e.isSoapFault()) {
                logger.error("getSettings failed with a SOAP fault", e);
            } else {
                logger.error("Non retriable error");
            }
            return null;
        }
        return settingsMap;
    }
}
