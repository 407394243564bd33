/*
 * Sets the permissionChecker field on a HandleBackgroundingActivity from a Provider, so
 * onRequestPermissionsResult has a checker to forward to. The field stays null until injectMembers
 * or injectPermissionChecker runs.
 */
package com.talmezo.fluencyflex.gui;

import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HandleBackgroundingActivity_MembersInjector implements MembersInjector<HandleBackgroundingActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  public HandleBackgroundingActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  public static MembersInjector<HandleBackgroundingActivity> create(Provider<PermissionChecker> permissionCheckerProvider) {
    return new HandleBackgroundingActivity_MembersInjector(permissionCheckerProvider);
  }

  @Override
  public void injectMembers(HandleBackgroundingActivity instance) {
    // A value is fetched from the provider on each call, so injecting again may replace the
    // previous checker.
    injectPermissionChecker(instance, permissionCheckerProvider.get());
  }

  public static void injectPermissionChecker(HandleBackgroundingActivity instance,
      PermissionChecker permissionChecker) {
    instance.permissionChecker = permissionChecker;
  }
}
