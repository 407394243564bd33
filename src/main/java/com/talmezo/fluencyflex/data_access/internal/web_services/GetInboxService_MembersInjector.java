/*
 * Dagger MembersInjector that fills the package-private webServiceRequest field of an existing
 * GetInboxService. injectMembers asks the provider for a value on every call. The static
 * injectWebServiceRequest writes a given value directly and is also what
 * GetInboxService_Factory.get() uses.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetInboxService_MembersInjector implements MembersInjector<GetInboxService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetInboxService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetInboxService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetInboxService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetInboxService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(GetInboxService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
