/*
 * Dagger members injector for the drawer fragment. It keeps one provider per dependency and, in
 * injectMembers, takes an instance from each provider and writes it into the fragment's fields,
 * including the base fragment's permission checker.
 */
package com.talmezo.fluencyflex.gui.navigation;

import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  public NavigationDrawerFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider) {  
    this.permissionCheckerProvider = permissionCheckerProvider;  
    this.preferenceManagerProvider = preferenceManagerProvider;  
    this.loginManagerProvider = loginManagerProvider;
  }

  /**
   * Static factory that only forwards its three providers to the constructor.
   */
  public static MembersInjector<NavigationDrawerFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider) {  
    return new NavigationDrawerFragment_MembersInjector(permissionCheckerProvider, preferenceManagerProvider, loginManagerProvider);
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {  
    // Fills the base-class field first, then this class's two fields, calling each provider once
    // per injection.
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
  }

  /**
   * Static setters assign the package-private fields directly; the value is written as given, with
   * no check.
   */
  public static void injectLoginManager(NavigationDrawerFragment instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectPreferenceManager(NavigationDrawerFragment instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
