/*
 * Dagger members injector that fills a ProviderSearchActivity's injected fields from three
 * providers held since construction. injectMembers calls get on each provider once per call. It
 * sets the permission checker through the base activity's injector, then sets the search manager
 * and preference manager on the activity itself. The order matters only in that the base class
 * field is set first. The static create method and the per-field helpers expose the same steps to
 * other generated code.
 */
package com.talmezo.fluencyflex.gui.schedule;

import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.ProviderSearchManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProviderSearchActivity_MembersInjector implements MembersInjector<ProviderSearchActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<ProviderSearchManager> mProviderSearchManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public ProviderSearchActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ProviderSearchManager> mProviderSearchManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.mProviderSearchManagerProvider = mProviderSearchManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<ProviderSearchActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ProviderSearchManager> mProviderSearchManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new ProviderSearchActivity_MembersInjector(
        permissionCheckerProvider, mProviderSearchManagerProvider, preferenceManagerProvider);
  }

  public static void injectMProviderSearchManager(ProviderSearchActivity instance,
      ProviderSearchManager mProviderSearchManager) {
    // Writes the package-visible field directly with no null check.
    instance.mProviderSearchManager = mProviderSearchManager;
  }

  public static void injectPreferenceManager(ProviderSearchActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  @Override
  public void injectMembers(ProviderSearchActivity instance) {
    // ProviderSearchActivity.onCreate calls the component's inject after super.onCreate, so all
    // three fields are set before the activity first uses preferenceManager.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectMProviderSearchManager(instance, mProviderSearchManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }
}
