/*
 * Dagger members injector for GetSettingsService. It sets the single webServiceRequest field on a
 * service that has already been constructed, from a provider or from a value passed in directly.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetSettingsService_MembersInjector implements MembersInjector<GetSettingsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetSettingsService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetSettingsService instance) {
    // Takes a new value from the provider on every call and replaces the current field value.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetSettingsService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetSettingsService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(GetSettingsService instance,
      WebServiceRequest webServiceRequest) {
    // Assigns the package-private field directly; this needs both classes to stay in the same
    // package.
    instance.webServiceRequest = webServiceRequest;
  }
}
