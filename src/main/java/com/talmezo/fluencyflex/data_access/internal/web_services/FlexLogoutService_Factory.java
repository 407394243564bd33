/*
 * Builds wired FlexLogoutService objects. get() passes a User from the first provider to the
 * constructor, then assigns a WebServiceRequest from the second provider through
 * FlexLogoutService_MembersInjector.injectWebServiceRequest, and returns a new instance on every
 * call. newFlexLogoutService only calls the constructor, so its result has a null request field
 * until it is injected separately.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FlexLogoutService_Factory implements Factory<FlexLogoutService> {
  private final Provider<User> userProvider;
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public FlexLogoutService_Factory(Provider<User> userProvider,
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.userProvider = userProvider;
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public FlexLogoutService get() {
    FlexLogoutService instance = new FlexLogoutService(userProvider.get());
    FlexLogoutService_MembersInjector.injectWebServiceRequest(instance,
        webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<FlexLogoutService> create(
      Provider<User> userProvider, Provider<WebServiceRequest> webServiceRequestProvider) {
    return new FlexLogoutService_Factory(userProvider, webServiceRequestProvider);
  }

  /** Proxies {@link FlexLogoutService#FlexLogoutService}. */
  public static FlexLogoutService newFlexLogoutService(User user) {
    return new FlexLogoutService(user);
  }
}
