/*
 * Assigns the authenticated WebServiceRequest into an already built FlexLogoutService.
 * injectMembers pulls the value from its provider, while the static injectWebServiceRequest takes
 * it directly and is the method FlexLogoutService_Factory.get() calls. It writes a package-private
 * field, so it has to stay in the same package as the service.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FlexLogoutService_MembersInjector implements MembersInjector<FlexLogoutService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public FlexLogoutService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(FlexLogoutService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<FlexLogoutService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new FlexLogoutService_MembersInjector(webServiceRequestProvider);
  }

  /**
   * Injects the {@code @}Authenticated {@link WebServiceRequest} field in {@code instance}.
   */
  public static void injectWebServiceRequest(
      FlexLogoutService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
