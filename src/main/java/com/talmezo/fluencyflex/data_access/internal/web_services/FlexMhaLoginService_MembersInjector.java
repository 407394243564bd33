/*
 * Assigns the @Unauthenticated WebServiceRequest into an existing FlexMhaLoginService.
 * injectMembers draws the value from its provider, while the static injectWebServiceRequest takes
 * it directly and is also what FlexMhaLoginService_Factory.get() calls. It writes a
 * package-private field, so it must stay in the service's package.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FlexMhaLoginService_MembersInjector implements MembersInjector<FlexMhaLoginService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public FlexMhaLoginService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(FlexMhaLoginService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<FlexMhaLoginService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new FlexMhaLoginService_MembersInjector(webServiceRequestProvider);
  }

  /**
   * Injects the {@code @}Unauthenticated {@link WebServiceRequest} field in {@code instance}.
   */
  public static void injectWebServiceRequest(
      FlexMhaLoginService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
