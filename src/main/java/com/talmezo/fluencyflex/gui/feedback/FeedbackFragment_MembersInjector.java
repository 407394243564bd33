/*
 * Supplies a FeedbackFragment with a permission checker and a preference manager, calling each
 * provider's get() only when injectMembers runs.
 */
package com.talmezo.fluencyflex.gui.feedback;

import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FeedbackFragment_MembersInjector
    implements MembersInjector<FeedbackFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public FeedbackFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<FeedbackFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new FeedbackFragment_MembersInjector(permissionCheckerProvider, preferenceManagerProvider);
  }

  /**
   * The permission checker goes through BaseFragment_MembersInjector and then preferenceManager is
   * set here; every call fetches fresh values from both providers.
   */
  @Override
  public void injectMembers(FeedbackFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  /**
   * Writes the field directly without checks, so the field must be reachable from this package and
   * any earlier value is replaced.
   */
  public static void injectPreferenceManager(FeedbackFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
