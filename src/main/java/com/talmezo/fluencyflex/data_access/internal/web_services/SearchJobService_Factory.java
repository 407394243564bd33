/*
 * Builds SearchJobService instances for dependency injection. get() constructs one with the
 * no-argument constructor and then sets its request field through
 * SearchJobService_MembersInjector, so the field is filled before the instance is returned.
 * create() wraps a provider in a new factory, while newSearchJobService() returns a service whose
 * request field is not set.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchJobService_Factory implements Factory<SearchJobService> {
  private final Provider<WebServiceRequest> mWebServiceRequestProvider;

  public SearchJobService_Factory(Provider<WebServiceRequest> mWebServiceRequestProvider) {
    this.mWebServiceRequestProvider = mWebServiceRequestProvider;
  }

  @Override
  public SearchJobService get() {
    // Each call to get() queries the provider again and returns a new service.
    SearchJobService instance = new SearchJobService();
    SearchJobService_MembersInjector.injectMWebServiceRequest(
        instance, mWebServiceRequestProvider.get());
    return instance;
  }

  public static Factory<SearchJobService> create(
      Provider<WebServiceRequest> mWebServiceRequestProvider) {
    return new SearchJobService_Factory(mWebServiceRequestProvider);
  }

  /** Proxies {@link SearchJobService#SearchJobService()}. */
  public static SearchJobService newSearchJobService() {
    return new SearchJobService();
  }
}
