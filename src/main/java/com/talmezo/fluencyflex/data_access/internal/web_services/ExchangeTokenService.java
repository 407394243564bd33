/*
 * Builds a SOAP 1.2 WS-Trust Issue envelope around the token from the first login step and posts
 * it to the federation provider with the caller's OkHttp client. It then wraps the raw reply text
 * in an ExchangeTokenResponse. The request names the FFT MHA URL as the service the new bearer
 * token applies to. The media type and the XML escaping are taken from IdpAuthenticationService.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Second login step: exchanges the identity provider's SAML token at the federation provider for
 * a token that applies to the FFT (MHA) service. The reply is parsed by ExchangeTokenResponse.
 */
public class ExchangeTokenService {

    private static final Logger logger = LoggerFactory.getLogger(ExchangeTokenService.class.getSimpleName());

    /**
     * @return the parsed reply, or null when the federation provider could not be reached
     */
    public ExchangeTokenResponse invokeRequest(OkHttpClient client, IdpAuthenticationResponse idpAuth) {
        // The same URL is both the HTTP target and the escaped a:To addressing header.
        String url = URLUtil.getFederationProviderURL();
        // The token is inserted into o:Security as is, without escaping, so it goes in as markup;
        // the two URLs are escaped because they sit in text content.
        String body = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://www.w3.org/2005/08/addressing\""
                + " xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                + "<s:Header>"
                + "<a:Action s:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue</a:Action>"
                + "<a:To s:mustUnderstand=\"1\">" + IdpAuthenticationService.escape(url) + "</a:To>"
                + "<o:Security s:mustUnderstand=\"1\">" + idpAuth.getToken() + "</o:Security>"
                + "</s:Header><s:Body>"
                + "<trust:RequestSecurityToken xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
                + "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference>"
                + "<a:Address>" + IdpAuthenticationService.escape(URLUtil.getFFTMhaURL()) + "</a:Address>"
                + "</a:EndpointReference></wsp:AppliesTo>"
                + "<trust:KeyType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Bearer</trust:KeyType>"
                + "<trust:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</trust:RequestType>"
                + "</trust:RequestSecurityToken></s:Body></s:Envelope>";
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(IdpAuthenticationService.SOAP12, body)).build();
        // Try-with-resources closes the response after its body is read; the body is wrapped
        // whatever the HTTP status, and only an I/O failure yields null.
        try (Response response = client.newCall(request).execute()) {
            return new ExchangeTokenResponse(response.body().string());
        } catch (IOException e) {
            logger.error("Token exchange request failed", e);
            return null;
        }
    }
}
