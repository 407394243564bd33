/*
 * Assigns a WebServiceRequest to a GetStandardsListService's package-private field for Dagger.
 * injectMembers pulls a value from the held provider on every call. The static
 * injectWebServiceRequest is the single place the field is written, and
 * GetStandardsListService_Factory calls it too.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetStandardsListService_MembersInjector
    implements MembersInjector<GetStandardsListService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetStandardsListService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  public static MembersInjector<GetStandardsListService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetStandardsListService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(
      GetStandardsListService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }

  @Override
  public void injectMembers(GetStandardsListService instance) {
    // Each call takes a new value from the provider; any sharing between services comes from the
    // provider's scope.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }
}
