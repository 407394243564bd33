/*
 * Fills the webServiceRequest field of an InitiateDiagnosticReportService that already exists.
 * injectMembers pulls a value from the provider on each call and passes it to the static
 * injectWebServiceRequest, which the factory also calls directly.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InitiateDiagnosticReportService_MembersInjector implements MembersInjector<InitiateDiagnosticReportService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public InitiateDiagnosticReportService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(InitiateDiagnosticReportService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<InitiateDiagnosticReportService> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new InitiateDiagnosticReportService_MembersInjector(webServiceRequestProvider);
  }

  /**
   * Writes straight to the package-private field, which this class can reach only because it sits
   * in the service's package.
   */
  public static void injectWebServiceRequest(InitiateDiagnosticReportService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
