/*
 * Dagger members injector for CaptureActivity: injectMembers fetches a PermissionChecker from the
 * provider on every call and passes it to the HandleBackgroundingActivity injector, which sets the
 * superclass field.
 */
package com.talmezo.fluencyflex.zxing;

import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CaptureActivity_MembersInjector implements MembersInjector<CaptureActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  public CaptureActivity_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<CaptureActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider) {
    return new CaptureActivity_MembersInjector(permissionCheckerProvider);
  }

  @Override
  public void injectMembers(CaptureActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
  }
}
