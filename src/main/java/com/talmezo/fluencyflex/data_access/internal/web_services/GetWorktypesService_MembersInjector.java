/*
 * Sets the package-private webServiceRequest field of GetWorktypesService for Dagger.
 * injectMembers takes a value from the held provider on each call. The static
 * injectWebServiceRequest assigns a given value directly and is also used by
 * GetWorktypesService_Factory.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetWorktypesService_MembersInjector
    implements MembersInjector<GetWorktypesService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetWorktypesService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  public static MembersInjector<GetWorktypesService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetWorktypesService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(
      GetWorktypesService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }

  @Override
  public void injectMembers(GetWorktypesService instance) {
    // provider.get() runs on every injection, so sharing one WebServiceRequest depends on the
    // provider's scope.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }
}
