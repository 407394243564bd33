/*
 * Sets the webServiceRequest field on an existing CompleteDiagnosticReportService. injectMembers()
 * pulls one value from the provider on each call and delegates to the static
 * injectWebServiceRequest(), which the factory also calls right after construction. Both routes
 * therefore assign the field the same way, and calling again just replaces the earlier value.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CompleteDiagnosticReportService_MembersInjector
    implements MembersInjector<CompleteDiagnosticReportService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public CompleteDiagnosticReportService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  public static MembersInjector<CompleteDiagnosticReportService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new CompleteDiagnosticReportService_MembersInjector(webServiceRequestProvider);
  }

  @Override
  public void injectMembers(CompleteDiagnosticReportService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static void injectWebServiceRequest(
      CompleteDiagnosticReportService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
