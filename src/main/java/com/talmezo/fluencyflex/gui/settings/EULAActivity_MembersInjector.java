/*
 * Sets the two injected fields of an EULAActivity. The inherited permission checker is set through
 * HandleBackgroundingActivity's injector, then the activity's own PreferenceManager; injectMembers
 * asks each provider once per call, in that order.
 */
package com.talmezo.fluencyflex.gui.settings;

import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EULAActivity_MembersInjector implements MembersInjector<EULAActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public EULAActivity_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<EULAActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new EULAActivity_MembersInjector(permissionCheckerProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(EULAActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  /**
   * Writes the field directly, so a caller can use it without a provider; EULAActivity needs the
   * field set before its accept button is clicked.
   */
  public static void injectPreferenceManager(EULAActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
