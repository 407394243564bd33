/*
 * Sends a change-password SOAP request for the user given at construction and returns a success
 * flag with the service's message. The unauthenticated request field is not set by the
 * constructor, so it must be assigned before invokeChangePassword. Any WebServiceException, SOAP
 * fault or not, becomes (false, "").
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Unauthenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordService {
    private static final Logger logger = LoggerFactory.getLogger(ChangePasswordService.class.getSimpleName());

    private final User user;

    @Unauthenticated
    WebServiceRequest webServiceRequest;

    public ChangePasswordService(User user) {
        this.user = user;
    }

    /**
     * Invokes the web service to change the password of the user's login.
     *
     * @param oldPassword  Old password.
     * @param newPassword  New password.
     * @return whether the change succeeded, together with the message returned by the service
     */
    public Pair<Boolean, String> invokeChangePassword(String oldPassword, String newPassword){
        SoapMessageElement changePassword = new SoapMessageElement(true, "changePasswordRequest", "http://www.vendor.example/services/v1/flex");
        // Company id and login name come from the stored user, and both passwords come from the
        // arguments.
        changePassword.addChildElement(new SoapMessageElement("companyId", user.getCompanyId()));
        changePassword.addChildElement(new SoapMessageElement("loginName", user.getUsername()));
        changePassword.addChildElement(new SoapMessageElement("oldPassword", oldPassword));
        changePassword.addChildElement(new SoapMessageElement("newPassword", newPassword));
        Pair<Boolean, String> result = null;
        try {
            // This is a longer timeout than the 20000 that AddPatientsService uses.
            webServiceRequest.setTimeout(30000);
            SoapObject changePasswordResponse =
                    webServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), SoapMessageCreator.createSoapMessage(changePassword)));
            logger.debug("ChangePasswordService SO name: " + changePasswordResponse.getName());
            // Boolean.valueOf is true only for the text "true" in any case. For example, "TRUE"
            // gives true, while "1" or "yes" gives false.
            result = Pair.create(Boolean.valueOf(
                            changePasswordResponse.getPropertyAsString("successful")),
                            changePasswordResponse.getPropertyAsString("message"));
        } catch (WebServiceException e) {
            if (e.isSoapFault()) {
                // SOAP faults are reported the same way as other failures.
            }
            // Every WebServiceException ends here, so no caller can tell a SOAP fault from a
            // transport failure. Exceptions of any other type propagate instead.
            result = Pair.create(false, "");
        }

        return result;
    }

}
