package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * First login step: a WS-Trust Issue request (SOAP 1.2) with the user's name and password to the
 * identity provider's STS of the current region. The reply (token or fault) is parsed by
 * IdpAuthenticationResponse.
 */
public class IdpAuthenticationService {

    private static final Logger logger = LoggerFactory.getLogger(IdpAuthenticationService.class.getSimpleName());

    static final MediaType SOAP12 = MediaType.parse("application/soap+xml; charset=utf-8");

    /**
     * @return the parsed reply, or null when the identity provider could not be reached
     */
    public IdpAuthenticationResponse invokeRequest(OkHttpClient client, String username, String password,
            Long companyId, String twoFactorCode) {
        String idpKey = URLUtil.getIdentityProviderURLKey();
        // A provider picked from the SSO assistant's list (or scanned) is stored by its name and
        // signs in at the STS of the current region.
        Connections keyConnection = keyConnection(idpKey);
        if (keyConnection == null) {
            keyConnection = keyConnection(URLUtil.getDefaultIdentityProviderURLKey());
        }
        String url = URLUtil.getDefaultIdentityProviderURL(keyConnection);
        String body = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://www.w3.org/2005/08/addressing\""
                + " xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                + "<s:Header>"
                + "<a:Action s:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue</a:Action>"
                + "<a:To s:mustUnderstand=\"1\">" + escape(url) + "</a:To>"
                + "<o:Security s:mustUnderstand=\"1\"><o:UsernameToken>"
                + "<o:Username>" + escape(username) + "</o:Username>"
                + "<o:Password>" + escape(password) + "</o:Password>"
                + "</o:UsernameToken></o:Security>"
                + "</s:Header><s:Body>"
                + "<trust:RequestSecurityToken xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
                + "<trust:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</trust:RequestType>"
                + "<trust:KeyType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/SymmetricKey</trust:KeyType>"
                + "<IdentityProvider>" + escape(idpKey) + "</IdentityProvider>"
                + (companyId == null ? "" : "<CompanyId>" + companyId + "</CompanyId>")
                + (twoFactorCode == null ? "" : "<PassCode>" + escape(twoFactorCode) + "</PassCode>")
                + "</trust:RequestSecurityToken></s:Body></s:Envelope>";
        Request request = new Request.Builder().url(url).post(RequestBody.create(SOAP12, body)).build();
        try (Response response = client.newCall(request).execute()) {
            return new IdpAuthenticationResponse(response.body().string());
        } catch (IOException e) {
            logger.error("Identity provider request failed", e);
            return null;
        }
    }

    /** The STS key constant whose value is that key, or null. */
    private static Connections keyConnection(String key) {
        for (Connections connection : Connections.values()) {
            if (connection.name().endsWith("_KEY") && connection.toString().equals(key)) {
                return connection;
            }
        }
        return null;
    }

    static String escape(String text) {
        return StringEscapeUtils.escapeXml10(text);
    }
}
