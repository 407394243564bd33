/*
 * Dagger members injector that fills the injected fields of an AppointmentDetailsActivity from
 * three providers held since construction. Each injectMembers call asks every provider for one
 * value with get and writes it straight into the activity. The permission checker goes through the
 * base activity's injector, so that field belongs to HandleBackgroundingActivity. The list adapter
 * and preference manager are assigned here. The static create method and the per-field helpers
 * expose the same steps to other generated code, so one activity's fields can be set without a
 * full injector.
 */
package com.talmezo.fluencyflex.gui.schedule;

import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppointmentDetailsActivity_MembersInjector implements MembersInjector<AppointmentDetailsActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<AppointmentDetailsListAdapter> mAppointmentDetailsListAdapterProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public AppointmentDetailsActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<AppointmentDetailsListAdapter> mAppointmentDetailsListAdapterProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.mAppointmentDetailsListAdapterProvider = mAppointmentDetailsListAdapterProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<AppointmentDetailsActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<AppointmentDetailsListAdapter> mAppointmentDetailsListAdapterProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new AppointmentDetailsActivity_MembersInjector(
        permissionCheckerProvider, mAppointmentDetailsListAdapterProvider, preferenceManagerProvider);
  }

  public static void injectMAppointmentDetailsListAdapter(AppointmentDetailsActivity instance,
      AppointmentDetailsListAdapter mAppointmentDetailsListAdapter) {
    // Assigns the package-visible field directly with no null check, so whatever the caller
    // passes, including null, is stored.
    instance.mAppointmentDetailsListAdapter = mAppointmentDetailsListAdapter;
  }

  public static void injectPreferenceManager(AppointmentDetailsActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  @Override
  public void injectMembers(AppointmentDetailsActivity instance) {
    // The base class field is filled first through its own injector, then the fields declared on
    // this activity, matching the class hierarchy.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectMAppointmentDetailsListAdapter(instance, mAppointmentDetailsListAdapterProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }
}
