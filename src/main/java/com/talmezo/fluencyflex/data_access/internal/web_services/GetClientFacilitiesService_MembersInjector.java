/*
 * Assigns the @Authenticated WebServiceRequest into an existing GetClientFacilitiesService.
 * injectMembers takes the value from its provider on each call, and the static
 * injectWebServiceRequest accepts it directly and is used by
 * GetClientFacilitiesService_Factory.get(). Because it writes the package-private field, it has to
 * live in the service's package.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetClientFacilitiesService_MembersInjector
    implements MembersInjector<GetClientFacilitiesService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetClientFacilitiesService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetClientFacilitiesService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetClientFacilitiesService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetClientFacilitiesService_MembersInjector(webServiceRequestProvider);
  }

  /**
   * Injects the {@code @}Authenticated {@link WebServiceRequest} field in {@code instance}.
   */
  public static void injectWebServiceRequest(
      GetClientFacilitiesService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
