/*
 * Fills the webServiceRequest field of an existing RetrieveHistoricalDocService in one of two
 * ways: injectMembers takes the value from this injector's provider, and the static
 * injectWebServiceRequest takes it from the caller. The factory calls the static method for each
 * instance it builds.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RetrieveHistoricalDocService_MembersInjector implements MembersInjector<RetrieveHistoricalDocService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public RetrieveHistoricalDocService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(RetrieveHistoricalDocService instance) {
    // The provider is asked once per injectMembers call, so each instance gets whatever value the
    // provider returns at that moment.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<RetrieveHistoricalDocService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new RetrieveHistoricalDocService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(RetrieveHistoricalDocService instance,
      WebServiceRequest webServiceRequest) {
    // Direct assignment works because the field is package-private and this class is in the same
    // package; a null argument is stored as it is.
    instance.webServiceRequest = webServiceRequest;
  }
}
