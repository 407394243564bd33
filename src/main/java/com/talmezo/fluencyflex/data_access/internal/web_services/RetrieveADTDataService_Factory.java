/*
 * Supplies RetrieveADTDataService instances to Dagger. Each get builds a new service with the
 * no-argument constructor and then fills its webServiceRequest field through the members injector.
 * It asks the provider for a fresh value on every call.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RetrieveADTDataService_Factory implements Factory<RetrieveADTDataService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public RetrieveADTDataService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public RetrieveADTDataService get() {
    RetrieveADTDataService instance = newRetrieveADTDataService();
    // The request is assigned here, after construction, because the constructor takes no
    // arguments; the service must not be used before this line runs.
    RetrieveADTDataService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<RetrieveADTDataService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new RetrieveADTDataService_Factory(webServiceRequestProvider);
  }

  public static RetrieveADTDataService newRetrieveADTDataService() {
    return new RetrieveADTDataService();
  }
}
