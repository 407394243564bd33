package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link SetSettingsService}. This creates and returns a new
 * instance of {@link SetSettingsService} as well as call its {@link
 * SetSettingsService#SetSettingsService()} constructor
 */
public final class SetSettingsService_Factory implements Factory<SetSettingsService> {
  /**
   * Kept as a provider, not an instance, so each get() obtains its request at creation time.
   */
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  /**
   * Creates a new {@link SetSettingsService_Factory}
   *
   * @param webServiceRequestProvider a {@link Provider} that contains {@link WebServiceRequest}
   *     instance
   */
  public SetSettingsService_Factory(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  /**
   * Get a new instance of {@link SetSettingsService}
   *
   * @return new {@link SetSettingsService}
   */
  @Override
  public SetSettingsService get() {
    // The object is built before injection, so webServiceRequest is null while the constructor
    // runs.
    SetSettingsService instance = new SetSettingsService();
    // The provider is called on every get(). Whether two services share a request depends on the
    // provider's binding.
    SetSettingsService_MembersInjector.injectWebServiceRequest(
        instance, webServiceRequestProvider.get());
    return instance;
  }

  /**
   * Creates a new {@link SetSettingsService_Factory} instance
   *
   * @param webServiceRequestProvider a {@link Provider} that contains {@link WebServiceRequest}
   *     Instance
   * @return new {@link SetSettingsService_Factory}
   */
  public static Factory<SetSettingsService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new SetSettingsService_Factory(webServiceRequestProvider);
  }

  /**
   * Creates a new {@link SetSettingsService} instance and run its constructor
   *
   * @return new {@link SetSettingsService}
   */
  public static SetSettingsService newSetSettingsService() {
    // Nothing is injected here. Calling invokeSetSettings on this instance throws
    // NullPointerException at setTimeout until a request is injected.
    return new SetSettingsService();
  }
}
