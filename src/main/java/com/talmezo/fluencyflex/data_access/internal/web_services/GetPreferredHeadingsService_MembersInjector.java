/*
 * Dagger members injector for GetPreferredHeadingsService. It assigns the webServiceRequest field
 * on an instance that has already been built, with the value taken from the provider it was
 * created with.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetPreferredHeadingsService_MembersInjector implements MembersInjector<GetPreferredHeadingsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetPreferredHeadingsService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetPreferredHeadingsService instance) {
    // Calls the provider on each injection, so two injected instances may or may not share a
    // request object, depending on the provider's scope.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetPreferredHeadingsService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetPreferredHeadingsService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(GetPreferredHeadingsService instance,
      WebServiceRequest webServiceRequest) {
    // Direct assignment to the package-private field; moving either class to another package would
    // break this line.
    instance.webServiceRequest = webServiceRequest;
  }
}
