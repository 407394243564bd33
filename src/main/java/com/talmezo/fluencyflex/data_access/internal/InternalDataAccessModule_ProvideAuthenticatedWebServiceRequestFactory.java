/*
 * Dagger factory for the @Authenticated WebServiceRequest. On each get() it takes an
 * AuthenticatedWebServiceRequestImpl from the injected provider, passes it through the module
 * method, and rejects a null result. create() builds the factory, and the static proxy calls the
 * module method directly.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.AuthenticatedWebServiceRequestImpl;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InternalDataAccessModule_ProvideAuthenticatedWebServiceRequestFactory
        implements Factory<WebServiceRequest> {
    private final InternalDataAccessModule module;

    /**
     * This provider is queried once per get(). Whether callers share one instance depends on what
     * this provider returns.
     */
    private final Provider<AuthenticatedWebServiceRequestImpl> webServiceRequestProvider;

    public InternalDataAccessModule_ProvideAuthenticatedWebServiceRequestFactory(
            InternalDataAccessModule module,
            Provider<AuthenticatedWebServiceRequestImpl> webServiceRequestProvider) {
        this.module = module;
        this.webServiceRequestProvider = webServiceRequestProvider;
    }

    @Override
    public WebServiceRequest get() {
        // Preconditions.checkNotNull throws NullPointerException with this message when the module
        // returns null.
        return Preconditions.checkNotNull(
                module.provideAuthenticatedWebServiceRequest(webServiceRequestProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<WebServiceRequest> create(
            InternalDataAccessModule module,
            Provider<AuthenticatedWebServiceRequestImpl> webServiceRequestProvider) {
        return new InternalDataAccessModule_ProvideAuthenticatedWebServiceRequestFactory(module, webServiceRequestProvider);
    }

    /** Proxies {@link InternalDataAccessModule#provideAuthenticatedWebServiceRequest(AuthenticatedWebServiceRequestImpl)}. */
    public static WebServiceRequest proxyProvideAuthenticatedWebServiceRequest(
            InternalDataAccessModule instance, AuthenticatedWebServiceRequestImpl webServiceRequest) {
        // Unlike get(), the proxy returns whatever the module gives, without a null check.
        return instance.provideAuthenticatedWebServiceRequest(webServiceRequest);
    }
}
