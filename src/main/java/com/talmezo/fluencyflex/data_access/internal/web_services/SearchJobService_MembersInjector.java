/*
 * Sets the request field of a SearchJobService that has already been built. injectMembers fetches
 * a request from the stored provider and passes it to the static injectMWebServiceRequest, which
 * SearchJobService_Factory also calls directly after construction.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchJobService_MembersInjector
    implements MembersInjector<SearchJobService> {
  private final Provider<WebServiceRequest> mWebServiceRequestProvider;

  public SearchJobService_MembersInjector(
      Provider<WebServiceRequest> mWebServiceRequestProvider) {
    this.mWebServiceRequestProvider = mWebServiceRequestProvider;
  }

  public static MembersInjector<SearchJobService> create(
      Provider<WebServiceRequest> mWebServiceRequestProvider) {
    return new SearchJobService_MembersInjector(mWebServiceRequestProvider);
  }

  @Override
  public void injectMembers(SearchJobService instance) {
    injectMWebServiceRequest(instance, mWebServiceRequestProvider.get());
  }

  public static void injectMWebServiceRequest(
      SearchJobService instance,
      WebServiceRequest mWebServiceRequest) {
    // This writes the package-visible field directly and replaces any earlier value. A null
    // argument leaves the service without a request.
    instance.mWebServiceRequest = mWebServiceRequest;
  }
}
