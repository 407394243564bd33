/*
 * Assigns FlexGcmListenerService's package-private mPreferenceManager from a Provider. create
 * builds the injector, and injectMembers fetches one value per call.
 */
package com.talmezo.fluencyflex.gcm;

import com.talmezo.fluencyflex.data_access.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FlexGcmListenerService_MembersInjector implements MembersInjector<FlexGcmListenerService> {
  private final Provider<PreferenceManager> mPreferenceManagerProvider;

  public FlexGcmListenerService_MembersInjector(Provider<PreferenceManager> mPreferenceManagerProvider) {
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<FlexGcmListenerService> create(Provider<PreferenceManager> mPreferenceManagerProvider) {
    return new FlexGcmListenerService_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(FlexGcmListenerService instance) {
    // This calls get() once per injected instance, so whether instances share a PreferenceManager
    // depends on the provider's scope.
    injectMPreferenceManager(instance, mPreferenceManagerProvider.get());
  }

  public static void injectMPreferenceManager(
      FlexGcmListenerService instance, PreferenceManager mPreferenceManager) {
    instance.mPreferenceManager = mPreferenceManager;
  }
}
