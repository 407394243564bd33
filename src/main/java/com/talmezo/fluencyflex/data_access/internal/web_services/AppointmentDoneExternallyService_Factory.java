/*
 * Dagger factory for AppointmentDoneExternallyService. get builds a new service on each call and
 * fills its request field from the provider. newAppointmentDoneExternallyService builds one
 * without injection, and create wraps a provider in a new factory.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppointmentDoneExternallyService_Factory implements Factory<AppointmentDoneExternallyService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public AppointmentDoneExternallyService_Factory(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public AppointmentDoneExternallyService get() {
    AppointmentDoneExternallyService instance = new AppointmentDoneExternallyService();
    // Uses the members injector's static helper, so both injection paths set the field in the same
    // way.
    AppointmentDoneExternallyService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  /** Proxies {@link AppointmentDoneExternallyService#AppointmentDoneExternallyService()}. */
  public static AppointmentDoneExternallyService newAppointmentDoneExternallyService() {
    // The returned service has a null request field until something injects it.
    return new AppointmentDoneExternallyService();
  }

  public static Factory<AppointmentDoneExternallyService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    // A new factory is made per provider; no instance is shared.
    return new AppointmentDoneExternallyService_Factory(webServiceRequestProvider);
  }
}
