/*
 * Fills the webServiceRequest field of an existing GetHandoffReportRequestService. injectMembers
 * takes one WebServiceRequest from the provider per call and passes it to the static
 * injectWebServiceRequest. The factory uses the same static method right after construction.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetHandoffReportRequestService_MembersInjector implements MembersInjector<GetHandoffReportRequestService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetHandoffReportRequestService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public void injectMembers(GetHandoffReportRequestService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static MembersInjector<GetHandoffReportRequestService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetHandoffReportRequestService_MembersInjector(webServiceRequestProvider);
  }

  /**
   * This is a direct field write, allowed because the field is package-private and shares this
   * package. A second call replaces the earlier value.
   */
  public static void injectWebServiceRequest(GetHandoffReportRequestService instance,
      WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
