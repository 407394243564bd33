/*
 * Sets AppointmentDoneExternallyService's webServiceRequest field. It does so either through an
 * injector instance that keeps a provider or through the static helper, which the factory calls
 * directly.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppointmentDoneExternallyService_MembersInjector implements MembersInjector<AppointmentDoneExternallyService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public AppointmentDoneExternallyService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(AppointmentDoneExternallyService instance) {
    // A fresh value is obtained from the provider for each instance injected.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<AppointmentDoneExternallyService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new AppointmentDoneExternallyService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(
      AppointmentDoneExternallyService instance, WebServiceRequest webServiceRequest) {
    // Plain write to the package-private field, replacing any earlier value.
    instance.webServiceRequest = webServiceRequest;
  }
}
