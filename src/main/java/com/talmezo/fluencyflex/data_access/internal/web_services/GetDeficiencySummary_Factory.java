/*
 * Builds GetDeficiencySummary instances: get() constructs with no arguments, then assigns the
 * authenticated WebServiceRequest from its provider through
 * GetDeficiencySummary_MembersInjector.injectWebServiceRequest, returning a new wired object per
 * call. newGetDeficiencySummary only constructs, leaving the request field null until it is
 * injected separately.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetDeficiencySummary_Factory implements Factory<GetDeficiencySummary> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetDeficiencySummary_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetDeficiencySummary get() {
    GetDeficiencySummary instance = new GetDeficiencySummary();
    GetDeficiencySummary_MembersInjector.injectWebServiceRequest(
        instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetDeficiencySummary> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetDeficiencySummary_Factory(webServiceRequestProvider);
  }

  /** Proxies {@link GetDeficiencySummary#GetDeficiencySummary}. */
  public static GetDeficiencySummary newGetDeficiencySummary() {
    return new GetDeficiencySummary();
  }
}
