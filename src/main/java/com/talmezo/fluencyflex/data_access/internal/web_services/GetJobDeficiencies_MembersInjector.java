package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets webServiceRequest on an existing GetJobDeficiencies. The provider is asked once per
 * injectMembers call.
 */
public final class GetJobDeficiencies_MembersInjector implements MembersInjector<GetJobDeficiencies> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetJobDeficiencies_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetJobDeficiencies instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetJobDeficiencies> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetJobDeficiencies_MembersInjector(webServiceRequestProvider);
  }

  /**
   * Writes the field directly, which is why webServiceRequest in GetJobDeficiencies cannot be
   * private.
   */
  public static void injectWebServiceRequest(GetJobDeficiencies instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
