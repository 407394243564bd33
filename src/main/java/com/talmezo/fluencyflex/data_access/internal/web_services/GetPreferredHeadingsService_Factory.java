/*
 * Dagger factory for GetPreferredHeadingsService. get() constructs the service with its no-arg
 * constructor, then sets its webServiceRequest from the provider, taking one provider value per
 * created instance.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetPreferredHeadingsService_Factory implements Factory<GetPreferredHeadingsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetPreferredHeadingsService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetPreferredHeadingsService get() {
    GetPreferredHeadingsService result = new GetPreferredHeadingsService();

    // Delegates to the members injector's static helper, so the field is assigned in one place for
    // both creation paths.
    GetPreferredHeadingsService_MembersInjector.injectWebServiceRequest(result, webServiceRequestProvider.get());

    return result;
  }

  public static Factory<GetPreferredHeadingsService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetPreferredHeadingsService_Factory(webServiceRequestProvider);
  }
  
  /**
   * Skips injection, so getPreferredHeadings on the returned object fails until webServiceRequest
   * is set.
   */
  public static GetPreferredHeadingsService newGetPreferredHeadingsService() {
    return new GetPreferredHeadingsService();
  }
}
