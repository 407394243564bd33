/*
 * Assigns the webServiceRequest field of an existing FlexLoginService. injectMembers() draws one
 * value from the provider per call and forwards it to the static injectWebServiceRequest().
 * FlexLoginService_Factory.get() uses that same static method after construction, and the static
 * form can be called without an injector instance.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FlexLoginService_MembersInjector implements MembersInjector<FlexLoginService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public FlexLoginService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  public static MembersInjector<FlexLoginService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new FlexLoginService_MembersInjector(webServiceRequestProvider);
  }

  @Override
  public void injectMembers(FlexLoginService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static void injectWebServiceRequest(
      FlexLoginService instance, WebServiceRequest webServiceRequest) {
    instance.webServiceRequest = webServiceRequest;
  }
}
