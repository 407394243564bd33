/*
 * Fills the webServiceRequest field of an existing RetrieveADTDataService in one of two ways:
 * injectMembers takes the value from this injector's provider, and the static
 * injectWebServiceRequest takes it from the caller. The factory uses the static method, passing
 * its own provider's value.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RetrieveADTDataService_MembersInjector implements MembersInjector<RetrieveADTDataService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public RetrieveADTDataService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(RetrieveADTDataService instance) {
    // The provider is asked once per injectMembers call, so each injected instance gets whatever
    // value the provider returns at that moment.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<RetrieveADTDataService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new RetrieveADTDataService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(RetrieveADTDataService instance,
      WebServiceRequest webServiceRequest) {
    // Direct assignment works because the field is package-private and this class is in the same
    // package; a null value is stored as it is.
    instance.webServiceRequest = webServiceRequest;
  }
}
