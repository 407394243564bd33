/*
 * Provides CreateJobService to Dagger. get() builds it with the no-argument constructor via
 * newCreateJobService(), then has CreateJobService_MembersInjector assign a webServiceRequest
 * taken from the provider on that call. create() only wraps the provider, and the field is set
 * only once construction has finished.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateJobService_Factory implements Factory<CreateJobService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public CreateJobService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public CreateJobService get() {
    CreateJobService instance = newCreateJobService();
    CreateJobService_MembersInjector.injectWebServiceRequest(
        instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<CreateJobService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new CreateJobService_Factory(webServiceRequestProvider);
  }

  public static CreateJobService newCreateJobService() {
    return new CreateJobService();
  }
}
