/*
 * Builds RemovePatientsService instances for the dependency graph. get constructs a service and
 * then sets its webServiceRequest field from the provider, so each call returns a new, injected
 * service. newRemovePatientsService returns an instance whose field is still null.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemovePatientsService_Factory implements Factory<RemovePatientsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public RemovePatientsService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public RemovePatientsService get() {
    RemovePatientsService instance = new RemovePatientsService();
    // Construction comes first because the dependency is a field, not a constructor argument.
    RemovePatientsService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<RemovePatientsService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new RemovePatientsService_Factory(webServiceRequestProvider);
  }

  /** Proxies {@link RemovePatientsService#RemovePatientsService()}. */
  public static RemovePatientsService newRemovePatientsService() {
    return new RemovePatientsService();
  }
}
