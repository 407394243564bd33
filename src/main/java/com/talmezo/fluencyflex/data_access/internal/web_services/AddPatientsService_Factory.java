/*
 * Dagger factory for AddPatientsService. Each get builds a new instance and fills its request
 * field from the provider. create wraps a provider in a factory, and newAddPatientsService builds
 * an instance without injecting anything.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddPatientsService_Factory implements Factory<AddPatientsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public AddPatientsService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public AddPatientsService get() {
    AddPatientsService instance = new AddPatientsService();
    // The provider is queried once per instance, through the same static helper the members
    // injector uses.
    AddPatientsService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<AddPatientsService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new AddPatientsService_Factory(webServiceRequestProvider);
  }

  /** Proxies {@link AddPatientsService#AddPatientsService()}. */
  public static AddPatientsService newAddPatientsService() {
    // The request field stays null here, so the caller must inject it before use.
    return new AddPatientsService();
  }
}
