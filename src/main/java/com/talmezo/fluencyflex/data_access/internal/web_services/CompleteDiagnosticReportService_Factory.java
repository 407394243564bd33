/*
 * Supplies CompleteDiagnosticReportService to Dagger. get() calls the no-argument constructor
 * through newCompleteDiagnosticReportService(), then passes the instance and a fresh value from
 * webServiceRequestProvider to
 * CompleteDiagnosticReportService_MembersInjector.injectWebServiceRequest. The field is therefore
 * unset while the constructor runs. Each get() asks the provider again, so sharing of the request
 * object depends on the provider given to create().
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CompleteDiagnosticReportService_Factory
    implements Factory<CompleteDiagnosticReportService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public CompleteDiagnosticReportService_Factory(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public CompleteDiagnosticReportService get() {
    CompleteDiagnosticReportService instance = newCompleteDiagnosticReportService();
    CompleteDiagnosticReportService_MembersInjector.injectWebServiceRequest(
        instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<CompleteDiagnosticReportService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new CompleteDiagnosticReportService_Factory(webServiceRequestProvider);
  }

  public static CompleteDiagnosticReportService newCompleteDiagnosticReportService() {
    return new CompleteDiagnosticReportService();
  }
}
