/*
 * Dagger factory for GetScheduleService. A new service is created on each get(), and its
 * webServiceRequest field is filled with one value from the provider.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetScheduleService_Factory implements Factory<GetScheduleService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetScheduleService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetScheduleService get() {
    GetScheduleService result = new GetScheduleService();

    // Runs after the constructor; invokeGetSchedule needs the field set before it is called.
    GetScheduleService_MembersInjector.injectWebServiceRequest(result, webServiceRequestProvider.get());

    return result;
  }

  public static Factory<GetScheduleService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetScheduleService_Factory(webServiceRequestProvider);
  }
  
  /**
   * No injection here, so the caller owns setting webServiceRequest.
   */
  public static GetScheduleService newGetScheduleService() {
    return new GetScheduleService();
  }
}
