/*
 * Assigns the webServiceRequest field of an existing CreateJobService. injectMembers() draws a
 * value from the provider on each call and forwards it to the static injectWebServiceRequest().
 * CreateJobService_Factory.get() uses that same static method after construction, and the static
 * form can be called without an injector instance.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateJobService_MembersInjector implements MembersInjector<CreateJobService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public CreateJobService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  public static MembersInjector<CreateJobService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new CreateJobService_MembersInjector(webServiceRequestProvider);
  }

  @Override
  public void injectMembers(CreateJobService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static void injectWebServiceRequest(
      CreateJobService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
