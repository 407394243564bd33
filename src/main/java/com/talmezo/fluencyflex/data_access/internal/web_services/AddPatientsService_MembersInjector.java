/*
 * Sets AddPatientsService's webServiceRequest field in one of two ways: through an injector
 * instance that holds a provider, or directly through the static helper, which the factory also
 * calls.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddPatientsService_MembersInjector implements MembersInjector<AddPatientsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public AddPatientsService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(AddPatientsService instance) {
    // Queries the provider on each injection rather than caching one value.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<AddPatientsService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new AddPatientsService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(AddPatientsService instance, WebServiceRequest webServiceRequest) {
    // Writes the package-private field directly and replaces any value set earlier.
    instance.webServiceRequest = webServiceRequest;
  }
}
