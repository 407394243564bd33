/*
 * Creates FlexMhaLoginService objects with the no-argument constructor, then assigns the
 * unauthenticated WebServiceRequest from its provider through
 * FlexMhaLoginService_MembersInjector.injectWebServiceRequest. Each get() call yields a new
 * instance. newFlexMhaLoginService skips injection, leaving the request field null until it is
 * assigned separately.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FlexMhaLoginService_Factory implements Factory<FlexMhaLoginService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public FlexMhaLoginService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public FlexMhaLoginService get() {
    FlexMhaLoginService instance = new FlexMhaLoginService();
    FlexMhaLoginService_MembersInjector.injectWebServiceRequest(
        instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<FlexMhaLoginService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new FlexMhaLoginService_Factory(webServiceRequestProvider);
  }

  /** Proxies {@link FlexMhaLoginService#FlexMhaLoginService}. */
  public static FlexMhaLoginService newFlexMhaLoginService() {
    return new FlexMhaLoginService();
  }
}
