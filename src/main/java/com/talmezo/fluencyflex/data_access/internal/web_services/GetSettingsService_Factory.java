/*
 * Dagger factory for GetSettingsService. get() builds the service, then assigns its
 * webServiceRequest from the provider, taking one provider value for each instance it returns.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSettingsService_Factory implements Factory<GetSettingsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetSettingsService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetSettingsService get() {
    GetSettingsService result = new GetSettingsService();

    // Injection follows construction because the service has only a no-arg constructor.
    GetSettingsService_MembersInjector.injectWebServiceRequest(result, webServiceRequestProvider.get());

    return result;
  }

  public static Factory<GetSettingsService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetSettingsService_Factory(webServiceRequestProvider);
  }
  
  /**
   * The instance returned here has a null webServiceRequest until something injects it.
   */
  public static GetSettingsService newGetSettingsService() {
    return new GetSettingsService();
  }
}
