/*
 * Fills the dependency fields of a ScheduleListFragment, including its list adapter, from four
 * providers. The constructor or create only stores the providers. injectMembers asks each provider
 * for one instance and assigns it: first the permission checker through the BaseFragment injector,
 * then the adapter, the schedule manager and the preference manager. The static inject methods
 * each write one field directly, so those fields must stay reachable from this package.
 */
package com.talmezo.fluencyflex.gui.schedule;

import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.ScheduleManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScheduleListFragment_MembersInjector
    implements MembersInjector<ScheduleListFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<ScheduleListAdapter> mScheduleListAdapterProvider;

  private final Provider<ScheduleManager> scheduleManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public ScheduleListFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ScheduleListAdapter> mScheduleListAdapterProvider,
      Provider<ScheduleManager> scheduleManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.mScheduleListAdapterProvider = mScheduleListAdapterProvider;
    this.scheduleManagerProvider = scheduleManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<ScheduleListFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ScheduleListAdapter> mScheduleListAdapterProvider,
      Provider<ScheduleManager> scheduleManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new ScheduleListFragment_MembersInjector(permissionCheckerProvider, mScheduleListAdapterProvider, scheduleManagerProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(ScheduleListFragment instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    // The adapter is obtained at injection time. If the provider builds a new one, the adapter's
    // constructor, which reads the current user's settings, runs at that point and needs a current
    // user.
    injectMScheduleListAdapter(instance, mScheduleListAdapterProvider.get());
    injectScheduleManager(instance, scheduleManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectMScheduleListAdapter(ScheduleListFragment instance,
      ScheduleListAdapter mScheduleListAdapter) {
    instance.mScheduleListAdapter = mScheduleListAdapter;
  }

  public static void injectScheduleManager(ScheduleListFragment instance,
      ScheduleManager scheduleManager) {
    instance.scheduleManager = scheduleManager;
  }

  public static void injectPreferenceManager(ScheduleListFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
