package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a RegisterDeviceService with the no-arg constructor, then sets webServiceRequest from
 * the provider.
 */
public final class RegisterDeviceService_Factory implements Factory<RegisterDeviceService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public RegisterDeviceService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public RegisterDeviceService get() {
    RegisterDeviceService instance = new RegisterDeviceService();
    // A fresh provider lookup happens for every instance built.
    RegisterDeviceService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<RegisterDeviceService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new RegisterDeviceService_Factory(webServiceRequestProvider);
  }

  /** Proxies {@link RegisterDeviceService#RegisterDeviceService()}. */
  public static RegisterDeviceService newRegisterDeviceService() {
    // Returns an instance without injection, so webServiceRequest is null.
    return new RegisterDeviceService();
  }
}
