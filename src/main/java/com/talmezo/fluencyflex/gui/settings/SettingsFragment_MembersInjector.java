/*
 * Sets the injected fields of a SettingsFragment from three providers. The permission checker
 * belongs to the fragment's base class and is set through BaseFragment's injector. The preference
 * and login managers are the fragment's own fields. injectMembers asks each provider once per call
 * and writes each result straight into a package-visible field.
 */
package com.talmezo.fluencyflex.gui.settings;

import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  /**
   * Holds providers rather than values, so dependencies are obtained only when injectMembers runs.
   */
  public SettingsFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider) {
    return new SettingsFragment_MembersInjector(permissionCheckerProvider,
        preferenceManagerProvider,
        loginManagerProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
  }

  public static void injectPreferenceManager(SettingsFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  /**
   * Assigns the value as given; the fragment must not read loginManager before injection runs.
   */
  public static void injectLoginManager(SettingsFragment instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }
}
