/*
 * Creates UnsignDocumentService instances for injection. get() builds one with the no-argument
 * constructor. It then fills the service's request field through
 * UnsignDocumentService_MembersInjector, using a request fetched from the stored provider, so a
 * service from get() is ready for invokeUnsignDocument. create() wraps a provider in a new
 * factory.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnsignDocumentService_Factory implements Factory<UnsignDocumentService> {
  private final Provider<WebServiceRequest> mWebResourceRequestProvider;

  public UnsignDocumentService_Factory(Provider<WebServiceRequest> mWebResourceRequestProvider) {
    this.mWebResourceRequestProvider = mWebResourceRequestProvider;
  }

  @Override
  public UnsignDocumentService get() {
    UnsignDocumentService instance = new UnsignDocumentService();
    UnsignDocumentService_MembersInjector.injectMWebResourceRequest(
        instance, mWebResourceRequestProvider.get());
    return instance;
  }

  public static Factory<UnsignDocumentService> create(
      Provider<WebServiceRequest> mWebResourceRequestProvider) {
    return new UnsignDocumentService_Factory(mWebResourceRequestProvider);
  }

  /** Proxies {@link UnsignDocumentService#UnsignDocumentService()}. */
  public static UnsignDocumentService newUnsignDocumentService() {
    // The returned instance has no request. invokeUnsignDocument on it throws NullPointerException
    // until a request is injected.
    return new UnsignDocumentService();
  }
}
