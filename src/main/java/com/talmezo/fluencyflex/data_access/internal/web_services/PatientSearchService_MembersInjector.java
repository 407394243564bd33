/*
 * Sets the webServiceRequest field on a PatientSearchService that is already constructed.
 * injectMembers fetches a value from the provider each time. The static injectWebServiceRequest is
 * shared with PatientSearchService_Factory, so both paths write the field the same way.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PatientSearchService_MembersInjector implements MembersInjector<PatientSearchService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public PatientSearchService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(PatientSearchService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<PatientSearchService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new PatientSearchService_MembersInjector(webServiceRequestProvider);
  }

  /**
   * Assigns the package-private field directly and overwrites any earlier value.
   */
  public static void injectWebServiceRequest(PatientSearchService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
