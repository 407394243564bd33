/*
 * Fills the mWebServiceRequest field of an existing ProviderSearchService. injectMembers takes a
 * fresh value from the provider on each call. The static injectMWebServiceRequest assigns a value
 * passed in directly, and the factory's get uses that path. Both overwrite whatever the field
 * already holds.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProviderSearchService_MembersInjector implements MembersInjector<ProviderSearchService> {
  private final Provider<WebServiceRequest> mWebServiceRequestProvider;

  public ProviderSearchService_MembersInjector(Provider<WebServiceRequest> mWebServiceRequestProvider) {
    this.mWebServiceRequestProvider = mWebServiceRequestProvider;
  }

  @Override
  public void injectMembers(ProviderSearchService instance) {
    instance.mWebServiceRequest = mWebServiceRequestProvider.get();
  }

  public static MembersInjector<ProviderSearchService> create(Provider<WebServiceRequest> mWebServiceRequestProvider) {
    return new ProviderSearchService_MembersInjector(mWebServiceRequestProvider);
  }

  public static void injectMWebServiceRequest(ProviderSearchService instance, WebServiceRequest mWebServiceRequest) {
    instance.mWebServiceRequest = mWebServiceRequest;
  }
}
