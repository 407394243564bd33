/*
 * Supplies the unauthenticated WebServiceRequest to Dagger. Unlike the other single-argument
 * factories, it needs a second input: a provider of WebServiceRequestImpl. On each get, it first
 * pulls an implementation from that provider and then hands it to the module, which decides what
 * WebServiceRequest to return. A null result is rejected. create must be given both the module and
 * the provider.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequestImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InternalDataAccessModule_ProvideUnauthenticatedWebServiceRequestFactory
    implements Factory<WebServiceRequest> {
  /**
   * Holds the module whose provide method turns the implementation into the returned request.
   */
  private final InternalDataAccessModule module;

  /**
   * Source of the WebServiceRequestImpl argument. get calls it once per request, so whether the
   * implementation is fresh or shared depends on that provider.
   */
  private final Provider<WebServiceRequestImpl> webServiceRequestProvider;

  public InternalDataAccessModule_ProvideUnauthenticatedWebServiceRequestFactory(
      InternalDataAccessModule module,
      Provider<WebServiceRequestImpl> webServiceRequestProvider) {
    this.module = module;
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public WebServiceRequest get() {
    // The provider runs before the module method, so a failure inside the provider surfaces before
    // the module is reached. If the module returns null, NullPointerException is thrown with this
    // message.
    return Preconditions.checkNotNull(
        module.provideUnauthenticatedWebServiceRequest(webServiceRequestProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WebServiceRequest> create(
      InternalDataAccessModule module,
      Provider<WebServiceRequestImpl> webServiceRequestProvider) {
    // Neither argument is null-checked here. A null provider or module fails only when get is
    // first called.
    return new InternalDataAccessModule_ProvideUnauthenticatedWebServiceRequestFactory(module, webServiceRequestProvider);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideUnauthenticatedWebServiceRequest(WebServiceRequestImpl)}.
   */
  public static WebServiceRequest proxyProvideUnauthenticatedWebServiceRequest(
      InternalDataAccessModule instance,
      WebServiceRequestImpl webServiceRequest) {
    // The caller supplies the implementation directly, with no provider lookup and no null check
    // on the result.
    return instance.provideUnauthenticatedWebServiceRequest(webServiceRequest);
  }
}
