/*
 * Sets the webServiceRequest field of a GetStandardContentService for Dagger's members injection.
 * The provider is held from construction, or from create, and is asked for a value on each
 * injectMembers call. The static injectWebServiceRequest lets other code set the field directly,
 * without going through a provider.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetStandardContentService_MembersInjector
    implements MembersInjector<GetStandardContentService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetStandardContentService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  public static MembersInjector<GetStandardContentService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetStandardContentService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(
      GetStandardContentService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }

  @Override
  public void injectMembers(GetStandardContentService instance) {
    // provider.get() runs on every injection, so whether instances share one WebServiceRequest
    // depends on how the provider is scoped.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }
}
