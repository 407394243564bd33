/*
 * Wraps the inherited three-argument call, which takes a header list and a URL, with basic
 * authentication from the current user's HTTPAuth; the one-argument form targets the FFT URL. A
 * WebServiceException caused by an HTTP 401 is retried only when the command asks for it. The
 * refused credentials then go to the internal login manager's reauthenticateUser, and a true
 * result leads to a single retry with credentials read afresh.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import android.util.Base64;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.HTTPAuth;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends each call with the logged-in user's session credentials (HTTP basic authentication with
 * the HTTPAuth name and password). When the server refuses them (HTTP 401) and the command allows
 * it, the user is authenticated again and the call is repeated once with the new credentials.
 */
public class AuthenticatedWebServiceRequestImpl extends WebServiceRequestImpl {

    private static final Logger logger = LoggerFactory.getLogger(AuthenticatedWebServiceRequestImpl.class.getSimpleName());

    @Override
    public SoapObject makeWebServiceCall(final WebServiceCommand command) throws WebServiceException {
        return makeWebServiceCall(command, URLUtil.getFFTURL());
    }

    @Override
    public SoapObject makeWebServiceCall(final WebServiceCommand command, final String url) throws WebServiceException {
        // Read once before the call, so reauthenticateUser receives exactly the credentials the
        // server refused.
        HTTPAuth auth = currentAuth();
        try {
            return makeWebServiceCall(command, authorizationHeader(auth), url);
        } catch (WebServiceException e) {
            if (command.getAttemptToReauthenticate()
                    && e.getCause() instanceof HttpResponseException
                    && ((HttpResponseException) e.getCause()).getStatusCode() == 401
                    && InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                            .internalLoginManager().reauthenticateUser(auth)) {
                logger.info("Retrying " + command.getInvoker().getSimpleName() + " after reauthentication");
                // The retry goes straight to the three-argument overload, so a second 401 is
                // thrown rather than retried again.
                return makeWebServiceCall(command, authorizationHeader(currentAuth()), url);
            }
            throw e;
        }
    }

    private static HTTPAuth currentAuth() {
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        // Null when nobody is logged in.
        return user == null ? null : user.getHttpAuth();
    }

    private static List<HeaderProperty> authorizationHeader(HTTPAuth auth) {
        // Returns an empty list when auth, its name or its password is null, so the call goes out
        // without an Authorization header. Otherwise name and password are joined by a colon and
        // Base64-encoded from UTF-8, e.g. "u:p" becomes "dTpw"; NO_WRAP keeps the value on one
        // line.
        List<HeaderProperty> headers = new ArrayList<>();
        if (auth != null && auth.getHttpUsername() != null && auth.getHttpPassword() != null) {
            String credentials = auth.getHttpUsername() + ":" + auth.getHttpPassword();
            headers.add(new HeaderProperty("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        }
        return headers;
    }
}
