/*
 * Builds a PermissionChecker for Dagger. get() calls the no-argument constructor and then sets the
 * preferenceManager field through the members injector, asking the provider on every call.
 */
package com.talmezo.fluencyflex.gui.common;

import com.talmezo.fluencyflex.data_access.PreferenceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionChecker_Factory implements Factory<PermissionChecker> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public PermissionChecker_Factory(Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public PermissionChecker get() {
    PermissionChecker instance = newPermissionChecker();
    PermissionChecker_MembersInjector.injectPreferenceManager(instance, preferenceManagerProvider.get());
    return instance;
  }

  public static Factory<PermissionChecker> create(Provider<PreferenceManager> preferenceManagerProvider) {
    return new PermissionChecker_Factory(preferenceManagerProvider);
  }

  /**
   * Constructs without injection, so the field stays null until injectPreferenceManager runs.
   */
  public static PermissionChecker newPermissionChecker() {
    return new PermissionChecker();
  }
}
