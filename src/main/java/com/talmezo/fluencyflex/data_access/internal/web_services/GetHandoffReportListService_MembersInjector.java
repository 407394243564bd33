/*
 * Fills the webServiceRequest field of an existing GetHandoffReportListService. injectMembers
 * pulls one WebServiceRequest from the provider per call and hands it to the static
 * injectWebServiceRequest. The factory also calls injectWebServiceRequest directly after
 * construction.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetHandoffReportListService_MembersInjector implements MembersInjector<GetHandoffReportListService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetHandoffReportListService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetHandoffReportListService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetHandoffReportListService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetHandoffReportListService_MembersInjector(webServiceRequestProvider);
  }

  /**
   * This is a plain field assignment, possible because the field is package-private and this class
   * is in the same package. Calling it again replaces the earlier value.
   */
  public static void injectWebServiceRequest(GetHandoffReportListService instance,
      WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
