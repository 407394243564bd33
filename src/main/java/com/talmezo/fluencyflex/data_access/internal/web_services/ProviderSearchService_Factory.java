/*
 * Builds ProviderSearchService instances for the dependency graph. get constructs a service and
 * then sets its mWebServiceRequest field from the provider, so each call returns a new, injected
 * service. newProviderSearchService returns an instance whose field is still null.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProviderSearchService_Factory implements Factory<ProviderSearchService> {
  private final Provider<WebServiceRequest> mWebServiceRequestProvider;

  public ProviderSearchService_Factory(Provider<WebServiceRequest> mWebServiceRequestProvider) {
    this.mWebServiceRequestProvider = mWebServiceRequestProvider;
  }

  @Override
  public ProviderSearchService get() {
    ProviderSearchService instance = new ProviderSearchService();
    // Construction comes first because the dependency is a field, not a constructor argument.
    ProviderSearchService_MembersInjector.injectMWebServiceRequest(instance, mWebServiceRequestProvider.get());
    return instance;
  }

  public static Factory<ProviderSearchService> create(Provider<WebServiceRequest> mWebServiceRequestProvider) {
    return new ProviderSearchService_Factory(mWebServiceRequestProvider);
  }

  /** Proxies {@link ProviderSearchService#ProviderSearchService()}. */
  public static ProviderSearchService newProviderSearchService() {
    return new ProviderSearchService();
  }
}
