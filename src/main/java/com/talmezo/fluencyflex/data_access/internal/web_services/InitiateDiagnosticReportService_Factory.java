/*
 * Supplies InitiateDiagnosticReportService instances for Dagger. get() builds one with the
 * no-argument constructor, then sets its webServiceRequest field through the members injector,
 * taking a fresh value from the provider on every call.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InitiateDiagnosticReportService_Factory implements Factory<InitiateDiagnosticReportService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public InitiateDiagnosticReportService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public InitiateDiagnosticReportService get() {
    InitiateDiagnosticReportService instance = newInitiateDiagnosticReportService();
    // Field injection has to come after construction, because the constructor leaves
    // webServiceRequest unset.
    InitiateDiagnosticReportService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  /**
   * Static entry point that only wraps the provider; no WebServiceRequest is fetched until get()
   * is called.
   */
  public static Factory<InitiateDiagnosticReportService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new InitiateDiagnosticReportService_Factory(webServiceRequestProvider);
  }

  public static InitiateDiagnosticReportService newInitiateDiagnosticReportService() {
    return new InitiateDiagnosticReportService();
  }
}
