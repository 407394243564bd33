/*
 * Fills the request field of an existing UnsignDocumentService. injectMembers takes a request from
 * the stored provider and passes it to the static injectMWebResourceRequest.
 * UnsignDocumentService_Factory also calls that method right after it constructs a service.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UnsignDocumentService_MembersInjector
    implements MembersInjector<UnsignDocumentService> {
  private final Provider<WebServiceRequest> mWebResourceRequestProvider;

  public UnsignDocumentService_MembersInjector(
      Provider<WebServiceRequest> mWebResourceRequestProvider) {
    this.mWebResourceRequestProvider = mWebResourceRequestProvider;
  }

  public static MembersInjector<UnsignDocumentService> create(
      Provider<WebServiceRequest> mWebResourceRequestProvider) {
    return new UnsignDocumentService_MembersInjector(mWebResourceRequestProvider);
  }

  @Override
  public void injectMembers(UnsignDocumentService instance) {
    injectMWebResourceRequest(instance, mWebResourceRequestProvider.get());
  }

  public static void injectMWebResourceRequest(
      UnsignDocumentService instance,
      WebServiceRequest mWebResourceRequest) {
    // This is a direct field write, so calling it again replaces the earlier request. A null
    // argument leaves invokeUnsignDocument without a request.
    instance.mWebResourceRequest = mWebResourceRequest;
  }
}
