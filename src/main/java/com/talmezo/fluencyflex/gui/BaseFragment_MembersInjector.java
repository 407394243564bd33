/*
 * Injects BaseFragment's permissionChecker. injectMembers takes one value from the Provider per
 * fragment and assigns it through the static helper, which can also be called directly.
 */
package com.talmezo.fluencyflex.gui;

import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  public BaseFragment_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  public static MembersInjector<BaseFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider) {
    return new BaseFragment_MembersInjector(permissionCheckerProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // Runs once per fragment instance with a new get() each time, so sharing depends on the
    // provider's scope.
    injectPermissionChecker(instance, permissionCheckerProvider.get());
  }

  public static void injectPermissionChecker(
      BaseFragment instance, PermissionChecker permissionChecker) {
    instance.permissionChecker = permissionChecker;
  }
}
