/*
 * Supplies ReturnDocumentService instances for Dagger. Each get() builds a new service with the
 * no-argument constructor, then sets its webServiceRequest through
 * ReturnDocumentService_MembersInjector, asking the provider for a value on every call. create and
 * newReturnDocumentService are static shortcuts for building the factory and a bare instance.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReturnDocumentService_Factory implements Factory<ReturnDocumentService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public ReturnDocumentService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public ReturnDocumentService get() {
    ReturnDocumentService instance = newReturnDocumentService();
    ReturnDocumentService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<ReturnDocumentService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new ReturnDocumentService_Factory(webServiceRequestProvider);
  }

  /**
   * The returned instance still has a null webServiceRequest; get() injects it.
   */
  public static ReturnDocumentService newReturnDocumentService() {
    return new ReturnDocumentService();
  }
}
