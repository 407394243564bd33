/*
 * Builds PreReturnDocumentService instances for the dependency graph. get constructs a service
 * with the no-argument constructor and then sets its webServiceRequest field from the provider.
 * Each call therefore asks the provider again and returns a new, fully injected service.
 * newPreReturnDocumentService returns a bare instance whose field is still null.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreReturnDocumentService_Factory implements Factory<PreReturnDocumentService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public PreReturnDocumentService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public PreReturnDocumentService get() {
    PreReturnDocumentService instance = new PreReturnDocumentService();
    // Injection has to follow construction because the dependency is a field, not a constructor
    // argument.
    PreReturnDocumentService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<PreReturnDocumentService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new PreReturnDocumentService_Factory(webServiceRequestProvider);
  }

  /** Proxies {@link PreReturnDocumentService#PreReturnDocumentService()}. */
  public static PreReturnDocumentService newPreReturnDocumentService() {
    return new PreReturnDocumentService();
  }
}
