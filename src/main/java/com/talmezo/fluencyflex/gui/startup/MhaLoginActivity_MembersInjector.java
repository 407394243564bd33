/*
 * Injects five dependencies into a MhaLoginActivity, taking each one from a Provider held since
 * construction. On every injectMembers call, each provider's get() is called again and the result
 * is written into the activity. The permission checker is set through
 * HandleBackgroundingActivity_MembersInjector. The other four go through the static inject methods
 * here, which can also be called on their own to set a single field.
 */
package com.talmezo.fluencyflex.gui.startup;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MhaLoginActivity_MembersInjector
    implements MembersInjector<MhaLoginActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<ClientFacilitiesManager> mClientFacilitiesManagerProvider;

  private final Provider<HandleSupportContact> handleSupportContactProvider;

  public MhaLoginActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<ClientFacilitiesManager> mClientFacilitiesManagerProvider,
      Provider<HandleSupportContact> handleSupportContactProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.mClientFacilitiesManagerProvider = mClientFacilitiesManagerProvider;
    this.handleSupportContactProvider = handleSupportContactProvider;
  }

  /**
   * Does the same as the constructor; it keeps the providers in the order given.
   */
  public static MembersInjector<MhaLoginActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<ClientFacilitiesManager> mClientFacilitiesManagerProvider,
      Provider<HandleSupportContact> handleSupportContactProvider) {
    return new MhaLoginActivity_MembersInjector(
        permissionCheckerProvider,
        loginManagerProvider,
        preferenceManagerProvider,
        mClientFacilitiesManagerProvider,
        handleSupportContactProvider);
  }

  /**
   * The permission checker, which belongs to the superclass, is set first; then the login manager,
   * preference manager, facilities manager and support contact are set in that order.
   */
  @Override
  public void injectMembers(MhaLoginActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectMClientFacilitiesManager(instance, mClientFacilitiesManagerProvider.get());
    injectHandleSupportContact(instance, handleSupportContactProvider.get());
  }

  /**
   * Each static injector writes straight into a field of the activity that is not private, with no
   * null check, so a null from a provider is stored as is.
   */
  public static void injectLoginManager(
      MhaLoginActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectPreferenceManager(
      MhaLoginActivity instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectMClientFacilitiesManager(
      MhaLoginActivity instance, ClientFacilitiesManager mClientFacilitiesManager) {
    instance.mClientFacilitiesManager = mClientFacilitiesManager;
  }

  public static void injectHandleSupportContact(
      MhaLoginActivity instance, HandleSupportContact handleSupportContact) {
    instance.handleSupportContact = handleSupportContact;
  }
}
