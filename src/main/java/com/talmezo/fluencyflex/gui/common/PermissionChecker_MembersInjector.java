/*
 * Fills PermissionChecker's package-visible preferenceManager field, either from the held provider
 * through injectMembers or directly through the static injectPreferenceManager, which the factory
 * also uses.
 */
package com.talmezo.fluencyflex.gui.common;

import com.talmezo.fluencyflex.data_access.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionChecker_MembersInjector implements MembersInjector<PermissionChecker> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public PermissionChecker_MembersInjector(Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public void injectMembers(PermissionChecker instance) {
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static MembersInjector<PermissionChecker> create(Provider<PreferenceManager> preferenceManagerProvider) {
    return new PermissionChecker_MembersInjector(preferenceManagerProvider);
  }

  /**
   * Writes the field directly. This works because this class shares PermissionChecker's package
   * and the field is not private.
   */
  public static void injectPreferenceManager(PermissionChecker instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
