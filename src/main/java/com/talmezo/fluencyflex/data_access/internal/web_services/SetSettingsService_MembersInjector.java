package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} implementation for {@link SetSettingsService}. This performs injection
 * on {@link SetSettingsService} instance
 */
public final class SetSettingsService_MembersInjector implements MembersInjector<SetSettingsService> {
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  /**
   * Creates a new {@link SetSettingsService_MembersInjector} instance
   *
   * @param webServiceRequestProvider the {@link Provider} that provides {@link WebServiceRequest}
   *     instance
   */
  public SetSettingsService_MembersInjector(Provider<WebServiceRequest> webServiceRequestProvider) {
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  /**
   * Static counterpart of the constructor that adds no behaviour.
   */
  public static MembersInjector<SetSettingsService> create(
      Provider<WebServiceRequest> webServiceRequestProvider) {
    return new SetSettingsService_MembersInjector(webServiceRequestProvider);
  }

  /**
   * Injects dependencies into a {@link SetSettingsService} instance
   *
   * @param instance the {@link SetSettingsService} instance
   */
  @Override
  public void injectMembers(SetSettingsService instance) {
    // Overwrites any request already in the field, so injecting twice keeps only the second value.
    injectWebServiceRequest(instance, webServiceRequestProvider.get());
  }

  /**
   * Injects {@link WebServiceRequest} instance into a {@link SetSettingsService} instance
   *
   * @param instance the {@link SetSettingsService} instance
   * @param webServiceRequest the {@link WebServiceRequest} to inject
   */
  public static void injectWebServiceRequest(
      SetSettingsService instance, WebServiceRequest webServiceRequest) {
    // The field is written directly, so SetSettingsService.webServiceRequest must stay visible to
    // this package.
    instance.webServiceRequest = webServiceRequest;
  }
}
