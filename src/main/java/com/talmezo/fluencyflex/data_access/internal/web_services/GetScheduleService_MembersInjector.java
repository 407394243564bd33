/*
 * Dagger members injector for GetScheduleService. It fills the webServiceRequest field, either
 * from its stored provider through injectMembers or with a given value through the static helper.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetScheduleService_MembersInjector implements MembersInjector<GetScheduleService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetScheduleService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetScheduleService instance) {
    // Overwrites whatever webServiceRequest the instance already had with a fresh provider value.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetScheduleService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetScheduleService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(GetScheduleService instance,
      WebServiceRequest webServiceRequest) {
    // Possible only because GetScheduleService leaves the field package-private and this class is
    // in the same package.
    instance.webServiceRequest = webServiceRequest;
  }
}
