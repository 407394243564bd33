/*
 * Dagger Factory for GetJobService. Each get() call builds a new instance and gives it the
 * provider's current WebServiceRequest through GetJobService_MembersInjector. create wraps a
 * provider. newGetJobService only constructs, so its result has no WebServiceRequest until one is
 * injected.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetJobService_Factory implements Factory<GetJobService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetJobService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetJobService get() {
    GetJobService instance = new GetJobService();
    GetJobService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetJobService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetJobService_Factory(webServiceRequestProvider);
  }

  public static GetJobService newGetJobService() {
    return new GetJobService();
  }
}
