/*
 * Dagger members injector that assigns webServiceRequest on an already constructed
 * FFTOauthTokenExchangeRequest, either from its provider or from a value passed in directly.
 */
package com.talmezo.fluencyflex.openId;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FFTOauthTokenExchangeRequest_MembersInjector implements MembersInjector<FFTOauthTokenExchangeRequest> {
    private final Provider<WebServiceRequest> webServiceRequestProvider;

    public FFTOauthTokenExchangeRequest_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
        this.webServiceRequestProvider = webServiceRequestProvider;
    }

    @Override
    public void injectMembers(FFTOauthTokenExchangeRequest instance) {
        // Takes a fresh value from the provider on each call and overwrites any earlier one.
        injectWebServiceRequest(instance, webServiceRequestProvider.get());
    }

    public static MembersInjector<FFTOauthTokenExchangeRequest> create(Provider<WebServiceRequest> webServiceRequestProvider) {
        return new FFTOauthTokenExchangeRequest_MembersInjector(webServiceRequestProvider);
    }

    public static void injectWebServiceRequest(FFTOauthTokenExchangeRequest instance, WebServiceRequest webServiceRequest) {
        // Direct assignment works because the field is package-private and both classes share a
        // package.
        instance.webServiceRequest = webServiceRequest;
    }
}
