/*
 * Supplies RetrieveHistoricalDocService instances to Dagger. Each get creates a new service with
 * its package-private no-argument constructor and then sets webServiceRequest through the members
 * injector, asking the provider for a fresh value on every call.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RetrieveHistoricalDocService_Factory implements Factory<RetrieveHistoricalDocService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public RetrieveHistoricalDocService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public RetrieveHistoricalDocService get() {
    RetrieveHistoricalDocService instance = newRetrieveHistoricalDocService();
    // The request is set here and not through the constructor, so it is in place before the
    // instance is returned to the caller.
    RetrieveHistoricalDocService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<RetrieveHistoricalDocService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new RetrieveHistoricalDocService_Factory(webServiceRequestProvider);
  }

  public static RetrieveHistoricalDocService newRetrieveHistoricalDocService() {
    return new RetrieveHistoricalDocService();
  }
}
