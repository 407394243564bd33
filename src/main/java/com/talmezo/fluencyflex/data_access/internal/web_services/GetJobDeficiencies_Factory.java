package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. Each get() builds a new GetJobDeficiencies and fills webServiceRequest with a
 * value taken from the provider.
 */
public final class GetJobDeficiencies_Factory implements Factory<GetJobDeficiencies> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetJobDeficiencies_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetJobDeficiencies get() {
    GetJobDeficiencies instance = new GetJobDeficiencies();
    GetJobDeficiencies_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetJobDeficiencies> create(Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetJobDeficiencies_Factory(webServiceRequestProvider);
  }

  /**
   * Returns an instance without webServiceRequest set. It must be injected before invokeGetJobs is
   * called.
   */
  public static GetJobDeficiencies newGetJobDeficiencies() {
    return new GetJobDeficiencies();
  }
}
