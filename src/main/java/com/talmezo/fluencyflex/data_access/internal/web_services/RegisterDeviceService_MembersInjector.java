package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets webServiceRequest directly, which needs the field to stay package-private and this class to
 * stay in the same package.
 */
public final class RegisterDeviceService_MembersInjector implements MembersInjector<RegisterDeviceService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public RegisterDeviceService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(RegisterDeviceService instance) {
    instance.webServiceRequest = webServiceRequestProvider.get();
  }

  public static MembersInjector<RegisterDeviceService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new RegisterDeviceService_MembersInjector(webServiceRequestProvider);
  }

  /**
   * Static setter the factory calls; no provider is involved.
   */
  public static void injectWebServiceRequest(RegisterDeviceService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
