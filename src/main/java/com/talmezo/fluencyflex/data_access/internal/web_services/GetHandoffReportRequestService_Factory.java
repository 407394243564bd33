/*
 * Supplies GetHandoffReportRequestService instances ready for invokeGetHandoffReport. Each get()
 * constructs a new service and then sets its webServiceRequest field from a value fetched from the
 * provider on that call. The static create and newGetHandoffReportRequestService build the factory
 * or a bare service with nothing set.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetHandoffReportRequestService_Factory implements Factory<GetHandoffReportRequestService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetHandoffReportRequestService_Factory(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetHandoffReportRequestService get() {
    GetHandoffReportRequestService instance = newGetHandoffReportRequestService();
    // Injection must follow construction; without it webServiceRequest stays null.
    GetHandoffReportRequestService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetHandoffReportRequestService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetHandoffReportRequestService_Factory(webServiceRequestProvider);
  }

  /**
   * Returns an instance with no dependencies set.
   */
  public static GetHandoffReportRequestService newGetHandoffReportRequestService() {
    return new GetHandoffReportRequestService();
  }
}
