/*
 * Fills the webServiceRequest field of an existing RemovePatientsService. injectMembers takes a
 * fresh value from the provider on each call. The static injectWebServiceRequest assigns a value
 * passed in directly, and the factory's get uses that path. Both overwrite whatever the field
 * already holds.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RemovePatientsService_MembersInjector implements MembersInjector<RemovePatientsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public RemovePatientsService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(RemovePatientsService instance) {
    instance.webServiceRequest = webServiceRequestProvider.get();
  }

  public static MembersInjector<RemovePatientsService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new RemovePatientsService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(RemovePatientsService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
