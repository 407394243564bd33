/*
 * Dagger factory that creates a HistoricalDocumentsSearchService through its package-private
 * constructor and then fills its WebServiceRequest field, so each get() returns an instance ready
 * to call.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoricalDocumentsSearchService_Factory implements Factory<HistoricalDocumentsSearchService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public HistoricalDocumentsSearchService_Factory(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public HistoricalDocumentsSearchService get() {
    HistoricalDocumentsSearchService instance = newHistoricalDocumentsSearchService();
    // Each get() asks the provider again, so whether two instances share one request depends on
    // how that provider is bound.
    HistoricalDocumentsSearchService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<HistoricalDocumentsSearchService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new HistoricalDocumentsSearchService_Factory(webServiceRequestProvider);
  }

  public static HistoricalDocumentsSearchService newHistoricalDocumentsSearchService() {
    return new HistoricalDocumentsSearchService();
  }
}
