/*
 * Produces GetClientFacilitiesService instances: get() calls the no-argument constructor, then
 * assigns the authenticated WebServiceRequest from its provider through
 * GetClientFacilitiesService_MembersInjector.injectWebServiceRequest, giving a new wired object on
 * every call. newGetClientFacilitiesService only constructs, so its result keeps a null request
 * field until it is injected separately.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetClientFacilitiesService_Factory implements Factory<GetClientFacilitiesService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetClientFacilitiesService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetClientFacilitiesService get() {
    GetClientFacilitiesService instance = new GetClientFacilitiesService();
    GetClientFacilitiesService_MembersInjector.injectWebServiceRequest(
        instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetClientFacilitiesService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetClientFacilitiesService_Factory(webServiceRequestProvider);
  }

  /** Proxies {@link GetClientFacilitiesService#GetClientFacilitiesService}. */
  public static GetClientFacilitiesService newGetClientFacilitiesService() {
    return new GetClientFacilitiesService();
  }
}
