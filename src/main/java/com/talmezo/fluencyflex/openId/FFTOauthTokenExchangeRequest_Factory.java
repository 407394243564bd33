/*
 * Dagger factory that builds FFTOauthTokenExchangeRequest instances and fills their
 * webServiceRequest field from a provider.
 */
package com.talmezo.fluencyflex.openId;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FFTOauthTokenExchangeRequest_Factory implements Factory<FFTOauthTokenExchangeRequest> {
    private final Provider<WebServiceRequest> webServiceRequestProvider;

    public FFTOauthTokenExchangeRequest_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
        this.webServiceRequestProvider = webServiceRequestProvider;
    }

    @Override
    public FFTOauthTokenExchangeRequest get() {
        // Each get constructs a new object and then injects it, asking the provider again, so
        // whether instances share a request depends on that provider.
        FFTOauthTokenExchangeRequest instance = newFFTOauthTokenExchangeRequest();
        FFTOauthTokenExchangeRequest_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
        return instance;
    }

    public static Factory<FFTOauthTokenExchangeRequest> create(Provider<WebServiceRequest> webServiceRequestProvider) {
        return new FFTOauthTokenExchangeRequest_Factory(webServiceRequestProvider);
    }

    /**
     * The returned instance still has a null webServiceRequest and must be injected before
     * exchangeToken is used.
     */
    public static FFTOauthTokenExchangeRequest newFFTOauthTokenExchangeRequest() {
        return new FFTOauthTokenExchangeRequest();
    }
}
