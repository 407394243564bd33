/*
 * Fills the dependency fields of a ScheduleFragment from five providers. The constructor or create
 * only stores the providers. Each injectMembers call then asks every provider for one instance and
 * assigns it, first the permission checker through the BaseFragment injector and then the four
 * managers in a fixed order. The static inject methods each write one field and can also be called
 * on their own. They assign the fragment's fields directly, so those fields must stay non-private
 * and reachable from this package.
 */
package com.talmezo.fluencyflex.gui.schedule;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.ScheduleManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScheduleFragment_MembersInjector implements MembersInjector<ScheduleFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<ScheduleManager> scheduleManagerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  public ScheduleFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ScheduleManager> scheduleManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.scheduleManagerProvider = scheduleManagerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  /**
   * This is a static entry point that only wraps the constructor; nothing is resolved until
   * injectMembers runs.
   */
  public static MembersInjector<ScheduleFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ScheduleManager> scheduleManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider) {
    return new ScheduleFragment_MembersInjector(permissionCheckerProvider, scheduleManagerProvider, clientFacilitiesManagerProvider, preferenceManagerProvider, loginManagerProvider);
  }

  @Override
  public void injectMembers(ScheduleFragment instance) {
    // Each get() runs here, once per injection. Whether the fragment shares an instance with other
    // objects therefore depends on how each provider hands out its values.
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectScheduleManager(instance, scheduleManagerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
  }

  public static void injectScheduleManager(ScheduleFragment instance,
      ScheduleManager scheduleManager) {
    instance.scheduleManager = scheduleManager;
  }

  public static void injectClientFacilitiesManager(ScheduleFragment instance,
      ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectPreferenceManager(ScheduleFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectLoginManager(ScheduleFragment instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }
}
