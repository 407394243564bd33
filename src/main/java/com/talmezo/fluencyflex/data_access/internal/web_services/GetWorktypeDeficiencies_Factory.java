/*
 * Creates GetWorktypeDeficiencies instances for Dagger. get() constructs the object, then sets
 * webServiceRequest through GetWorktypeDeficiencies_MembersInjector with a fresh value from the
 * provider. create wraps a provider. newGetWorktypeDeficiencies returns an instance with the field
 * still unset.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetWorktypeDeficiencies_Factory
    implements Factory<GetWorktypeDeficiencies> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetWorktypeDeficiencies_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetWorktypeDeficiencies get() {
    GetWorktypeDeficiencies instance = new GetWorktypeDeficiencies();
    // This assignment follows construction, so the constructor cannot use webServiceRequest.
    GetWorktypeDeficiencies_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetWorktypeDeficiencies> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetWorktypeDeficiencies_Factory(webServiceRequestProvider);
  }

  /**
   * The instance returned here needs webServiceRequest injected before invokeGetDeficientVisits
   * can run.
   */
  public static GetWorktypeDeficiencies newGetWorktypeDeficiencies() {
    return new GetWorktypeDeficiencies();
  }
}
