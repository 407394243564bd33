/*
 * Builds GetStandardsListService instances for Dagger. get() constructs the service with its
 * no-argument constructor, then sets webServiceRequest through
 * GetStandardsListService_MembersInjector, taking a fresh value from the provider each time.
 * create wraps a provider in a factory. newGetStandardsListService returns a bare instance whose
 * field is still unset.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetStandardsListService_Factory
    implements Factory<GetStandardsListService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetStandardsListService_Factory(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetStandardsListService get() {
    GetStandardsListService instance = new GetStandardsListService();
    // Injection happens after the constructor returns, so the constructor cannot rely on
    // webServiceRequest.
    GetStandardsListService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetStandardsListService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetStandardsListService_Factory(webServiceRequestProvider);
  }

  /**
   * The caller must inject webServiceRequest into the returned instance before calling any of its
   * web-service methods.
   */
  public static GetStandardsListService newGetStandardsListService() {
    return new GetStandardsListService();
  }
}
