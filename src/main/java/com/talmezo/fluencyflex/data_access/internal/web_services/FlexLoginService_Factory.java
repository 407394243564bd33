/*
 * Provides FlexLoginService to Dagger. get() builds it with the no-argument constructor via
 * newFlexLoginService(), then has FlexLoginService_MembersInjector assign a webServiceRequest from
 * the provider. A fresh provider value is requested on every get(), and the field is unset while
 * the constructor runs.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FlexLoginService_Factory implements Factory<FlexLoginService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public FlexLoginService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public FlexLoginService get() {
    FlexLoginService instance = newFlexLoginService();
    FlexLoginService_MembersInjector.injectWebServiceRequest(
        instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<FlexLoginService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new FlexLoginService_Factory(webServiceRequestProvider);
  }

  public static FlexLoginService newFlexLoginService() {
    return new FlexLoginService();
  }
}
