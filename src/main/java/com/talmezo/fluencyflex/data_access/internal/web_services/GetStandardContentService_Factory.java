/*
 * Dagger factory for GetStandardContentService. Each get() creates a new service and fills its
 * webServiceRequest field with one value from the provider before returning it.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetStandardContentService_Factory implements Factory<GetStandardContentService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetStandardContentService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetStandardContentService get() {
    GetStandardContentService result = new GetStandardContentService();

    // Must run before the instance is used, because invokeGetStandardContent calls
    // webServiceRequest directly.
    GetStandardContentService_MembersInjector.injectWebServiceRequest(result, webServiceRequestProvider.get());

    return result;
  }

  public static Factory<GetStandardContentService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetStandardContentService_Factory(webServiceRequestProvider);
  }
  
  /**
   * Returns a service that has not been injected; its webServiceRequest stays null until it is
   * set.
   */
  public static GetStandardContentService newGetStandardContentService() {
    return new GetStandardContentService();
  }
}
