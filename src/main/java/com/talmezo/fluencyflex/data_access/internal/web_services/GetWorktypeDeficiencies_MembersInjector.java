/*
 * Writes a WebServiceRequest into the package-private webServiceRequest field of
 * GetWorktypeDeficiencies. injectMembers asks the provider for a value on each call. The static
 * injectWebServiceRequest sets the field from a value already in hand, and
 * GetWorktypeDeficiencies_Factory uses it too.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetWorktypeDeficiencies_MembersInjector
    implements MembersInjector<GetWorktypeDeficiencies> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetWorktypeDeficiencies_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  public static MembersInjector<GetWorktypeDeficiencies> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetWorktypeDeficiencies_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(
      GetWorktypeDeficiencies instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }

  @Override
  public void injectMembers(GetWorktypeDeficiencies instance) {
    // Each injection calls provider.get() again, so instance sharing depends on the provider's
    // scope.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }
}
