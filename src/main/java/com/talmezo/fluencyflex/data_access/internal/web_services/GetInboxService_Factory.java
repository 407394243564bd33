/*
 * Dagger Factory for GetInboxService. Each get() call builds a new instance and sets its
 * WebServiceRequest to whatever the provider returns at that moment, through
 * GetInboxService_MembersInjector. create wraps a provider. newGetInboxService only constructs,
 * leaving webServiceRequest unset until something injects it.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetInboxService_Factory implements Factory<GetInboxService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetInboxService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetInboxService get() {
    GetInboxService instance = new GetInboxService();
    GetInboxService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetInboxService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetInboxService_Factory(webServiceRequestProvider);
  }

  public static GetInboxService newGetInboxService() {
    return new GetInboxService();
  }
}
