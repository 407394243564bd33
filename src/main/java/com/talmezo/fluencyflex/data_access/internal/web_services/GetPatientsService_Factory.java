/*
 * Dagger factory that builds a GetPatientsService and fills its webServiceRequest field from the
 * provider. Each get() call makes a new service and asks the provider once for its request object.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetPatientsService_Factory implements Factory<GetPatientsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetPatientsService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetPatientsService get() {
    GetPatientsService result = new GetPatientsService();

    // Injection runs after construction because the field is set directly rather than passed to
    // the constructor.
    GetPatientsService_MembersInjector.injectWebServiceRequest(result, webServiceRequestProvider.get());

    return result;
  }

  public static Factory<GetPatientsService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetPatientsService_Factory(webServiceRequestProvider);
  }
  
  /**
   * Returns an instance with webServiceRequest still null; the caller must inject it before
   * invokeGetPatients.
   */
  public static GetPatientsService newGetPatientsService() {
    return new GetPatientsService();
  }
}
