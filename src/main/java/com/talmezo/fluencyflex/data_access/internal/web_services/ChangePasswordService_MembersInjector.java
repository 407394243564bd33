/*
 * Fills the webServiceRequest field of an already-built ChangePasswordService. injectMembers()
 * takes one value from the provider per call and hands it to the static injectWebServiceRequest().
 * ChangePasswordService_Factory.get() calls that same static method right after construction, so
 * both paths set the field the same way.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePasswordService_MembersInjector
    implements MembersInjector<ChangePasswordService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public ChangePasswordService_MembersInjector(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  public static MembersInjector<ChangePasswordService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new ChangePasswordService_MembersInjector(webServiceRequestProvider);
  }

  @Override
  public void injectMembers(ChangePasswordService instance) {
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  public static void injectWebServiceRequest(
      ChangePasswordService instance, WebServiceRequest webServiceRequest) {
    // This direct field write compiles only while the field stays visible to this package; a
    // repeat call simply overwrites the earlier value.
    instance.webServiceRequest = webServiceRequest;
  }
}
