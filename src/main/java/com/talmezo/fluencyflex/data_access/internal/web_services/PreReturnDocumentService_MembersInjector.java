/*
 * Fills the webServiceRequest field of an existing PreReturnDocumentService. injectMembers takes a
 * fresh value from the provider on each call. The static injectWebServiceRequest assigns a value
 * passed in directly, and the factory's get uses that path. Both overwrite whatever the field
 * already holds.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreReturnDocumentService_MembersInjector implements MembersInjector<PreReturnDocumentService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public PreReturnDocumentService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(PreReturnDocumentService instance) {
    instance.webServiceRequest = webServiceRequestProvider.get();
  }

  public static MembersInjector<PreReturnDocumentService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new PreReturnDocumentService_MembersInjector(webServiceRequestProvider);
  }

  public static void injectWebServiceRequest(PreReturnDocumentService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
