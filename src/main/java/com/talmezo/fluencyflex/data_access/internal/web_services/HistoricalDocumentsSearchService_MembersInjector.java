/*
 * Dagger members injector that fills the WebServiceRequest field of an existing
 * HistoricalDocumentsSearchService from a provider; the factory reuses its static assignment right
 * after construction.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoricalDocumentsSearchService_MembersInjector implements MembersInjector<HistoricalDocumentsSearchService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public HistoricalDocumentsSearchService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(HistoricalDocumentsSearchService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<HistoricalDocumentsSearchService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new HistoricalDocumentsSearchService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(HistoricalDocumentsSearchService instance,
      WebServiceRequest webServiceRequest) {
    // Writes the package-private field directly, which only works because this class is in the
    // service's package.
    instance.webServiceRequest = webServiceRequest;
  }
}
