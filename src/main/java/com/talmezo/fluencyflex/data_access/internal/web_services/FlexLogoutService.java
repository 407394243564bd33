/*
 * Logs the current user out. When preferences say OpenID is in use, it first resets the stored
 * OpenID auth state, and it then sends a logoutRequest SOAP message over the injected
 * authenticated request. The user arrives through the constructor and the request through field
 * injection, so both must be set before invokeLogout runs. A WebServiceException from the call is
 * caught and not rethrown, so invokeLogout returns normally whether or not the server accepted the
 * logout.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.beans.IdentityProvider;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;
import com.talmezo.fluencyflex.openId.AuthStateManager;

import net.openid.appauth.AuthState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlexLogoutService {

    private static final Logger logger = LoggerFactory.getLogger(FlexLogoutService.class.getSimpleName());

    private final User user;

    /**
     * Assigned by FlexLogoutService_MembersInjector after construction, so it is null between the
     * constructor and injection. It is package-private so that injector can write it.
     */
    @Authenticated
    WebServiceRequest webServiceRequest;

    /**
     * Assigned only inside clearOpenIdState, so it stays null until a logout has run with OpenID
     * enabled.
     */
    private AuthStateManager mAuthStateManager;
    /**
     * Looked up again on every invokeLogout call instead of being injected.
     */
    private PreferenceManager preferenceManager;
    private IdentityProvider selectedIDP;

    public FlexLogoutService(User user) {
        this.user = user;

    }

    /**
     * Builds a new AuthState from currentState.getAuthorizationServiceConfiguration() and copies over currentState.getLastRegistrationResponse() only when it is
     * non-null. Everything else in the old state is left behind when the new one replaces it.
     */
    private void clearOpenIdState(){
        // Fetched from the application context at logout time rather than held from construction,
        // so whatever AuthStateManager.getInstance returns then is the manager that gets replaced.
        mAuthStateManager = AuthStateManager.getInstance(FlexApplication.getMyInstance().getApplicationContext());
        AuthState currentState = mAuthStateManager.getCurrent();// the current auth state
        AuthState clearedState = new AuthState(
                currentState.getAuthorizationServiceConfiguration());// the current config
        if(currentState.getLastRegistrationResponse() != null){
            clearedState.update(currentState.getLastRegistrationResponse());
        }
        mAuthStateManager.replace(clearedState);//this is cleared.
    }

    public void invokeLogout() {
        preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

        // The local OpenID state is reset before the network call, so it is cleared even if the
        // logout request later fails or times out.
        if(preferenceManager.getIsUsingOpenId()){
            clearOpenIdState();
        }

        SoapMessageElement soapMessageElement = new SoapMessageElement(true, "logoutRequest", "http://www.vendor.example/services/v1/flex");

        // Both values come from user.getHttpAuth(), memberId from the HTTP username and token from
        // the HTTP password; a User whose getHttpAuth() returns null throws NullPointerException
        // here before anything is sent.
        soapMessageElement.addChildElement(new SoapMessageElement("memberId", user.getHttpAuth().getHttpUsername()));
        soapMessageElement.addChildElement(new SoapMessageElement("token", user.getHttpAuth().getHttpPassword()));
        try {
            // The timeout is set on the request object before the call. The third
            // WebServiceCommand argument is false, as in the login service, while the facilities
            // and deficiency calls use the two-argument constructor.
            webServiceRequest.setTimeout(5000);
            webServiceRequest
                    .makeWebServiceCall(
                            new WebServiceCommand(getClass(),
                                    SoapMessageCreator.createSoapMessage(soapMessageElement),false));
        } catch (WebServiceException e) {

           // there was an issue with the service on logout
             e.isSoapFault();
        }
    }
}
