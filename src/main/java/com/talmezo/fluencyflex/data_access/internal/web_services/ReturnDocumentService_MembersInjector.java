/*
 * Fills the package-private webServiceRequest field of an existing ReturnDocumentService from a
 * Provider. injectMembers asks the provider for a value on every call and delegates to the static
 * injectWebServiceRequest, which ReturnDocumentService_Factory also calls directly. Sharing the
 * package with ReturnDocumentService is what allows the direct field write.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReturnDocumentService_MembersInjector implements MembersInjector<ReturnDocumentService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public ReturnDocumentService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(ReturnDocumentService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<ReturnDocumentService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new ReturnDocumentService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(ReturnDocumentService instance,
      WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
