/*
 * Dagger MembersInjector that fills the package-private webServiceRequest field of an existing
 * GetJobService. injectMembers fetches a value from the provider on each call. The static
 * injectWebServiceRequest assigns a given value directly and is also used by
 * GetJobService_Factory.get().
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetJobService_MembersInjector implements MembersInjector<GetJobService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetJobService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetJobService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetJobService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetJobService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(GetJobService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
