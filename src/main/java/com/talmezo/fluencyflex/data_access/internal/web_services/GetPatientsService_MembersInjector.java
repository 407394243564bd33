/*
 * Dagger members injector for GetPatientsService. It fills the single webServiceRequest field,
 * either on an existing instance through injectMembers or through the static helper that the
 * factory also uses.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetPatientsService_MembersInjector implements MembersInjector<GetPatientsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetPatientsService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetPatientsService instance) {
    // Fetches a fresh value from the provider on every call and overwrites any value already in
    // the field.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetPatientsService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetPatientsService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(GetPatientsService instance,
      WebServiceRequest webServiceRequest) {
    // Writes the package-private field directly, which works only because this class shares the
    // service's package.
    instance.webServiceRequest = webServiceRequest;
  }
}
