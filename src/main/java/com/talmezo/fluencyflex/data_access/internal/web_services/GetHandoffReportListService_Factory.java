/*
 * Supplies GetHandoffReportListService instances ready for invokeReportList. Each get() builds a
 * new service with the no-argument constructor, then sets its webServiceRequest field from a value
 * fetched from the provider on that same call. The static create and
 * newGetHandoffReportListService build the factory itself or a bare service with nothing set.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetHandoffReportListService_Factory implements Factory<GetHandoffReportListService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetHandoffReportListService_Factory(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetHandoffReportListService get() {
    GetHandoffReportListService instance = newGetHandoffReportListService();
    // Injection must follow construction; without it webServiceRequest stays null.
    GetHandoffReportListService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetHandoffReportListService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetHandoffReportListService_Factory(webServiceRequestProvider);
  }

  /**
   * Returns an instance with no dependencies set.
   */
  public static GetHandoffReportListService newGetHandoffReportListService() {
    return new GetHandoffReportListService();
  }
}
