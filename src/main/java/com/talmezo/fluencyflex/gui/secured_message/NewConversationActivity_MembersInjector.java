/*
 * Fills the activity's injected fields: first the PermissionChecker, through the parent activity's
 * injector, then PreferenceManager and LoginManager. Each injectMembers call takes a fresh value
 * from every Provider, so any scoping is left to the providers. The static inject methods assign
 * the fields directly, which needs those fields to be visible within this package.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewConversationActivity_MembersInjector implements MembersInjector<NewConversationActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  /**
   * Providers are only stored here; nothing is resolved until injectMembers runs.
   */
  public NewConversationActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  public static MembersInjector<NewConversationActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider) {
    return new NewConversationActivity_MembersInjector(permissionCheckerProvider, preferenceManagerProvider, loginManagerProvider);
  }

  public static void injectLoginManager(NewConversationActivity instance,
      LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectPreferenceManager(NewConversationActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  /**
   * The base-class field is set first, then this class's two fields; whatever a provider returns,
   * null included, is assigned as is.
   */
  @Override
  public void injectMembers(NewConversationActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
  }
}
