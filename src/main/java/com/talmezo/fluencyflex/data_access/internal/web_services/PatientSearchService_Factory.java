/*
 * Supplies PatientSearchService instances. get() calls the no-argument constructor, then sets
 * webServiceRequest through PatientSearchService_MembersInjector, taking a new value from the
 * provider on every call.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PatientSearchService_Factory implements Factory<PatientSearchService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public PatientSearchService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public PatientSearchService get() {
    PatientSearchService instance = newPatientSearchService();
    // Without this step webServiceRequest stays null, and both search methods would fail on their
    // first call.
    PatientSearchService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  /**
   * Only wraps the provider; nothing is fetched from it until get() runs.
   */
  public static Factory<PatientSearchService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new PatientSearchService_Factory(webServiceRequestProvider);
  }

  public static PatientSearchService newPatientSearchService() {
    return new PatientSearchService();
  }
}
