/*
 * Builds GetWorktypesService instances for Dagger. get() constructs the service, then sets
 * webServiceRequest via GetWorktypesService_MembersInjector using a fresh provider value. create
 * wraps a provider. newGetWorktypesService returns an instance whose field is still unset.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetWorktypesService_Factory
    implements Factory<GetWorktypesService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public GetWorktypesService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public GetWorktypesService get() {
    GetWorktypesService instance = new GetWorktypesService();
    // The field is set only after construction, so the constructor cannot depend on it.
    GetWorktypesService_MembersInjector.injectWebServiceRequest(instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<GetWorktypesService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new GetWorktypesService_Factory(webServiceRequestProvider);
  }

  /**
   * The caller must inject webServiceRequest before calling invokeGetWorktypes on this instance.
   */
  public static GetWorktypesService newGetWorktypesService() {
    return new GetWorktypesService();
  }
}
