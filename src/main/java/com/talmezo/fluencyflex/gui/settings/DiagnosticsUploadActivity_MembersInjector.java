/*
 * Fills the injected fields of a DiagnosticsUploadActivity from three Dagger providers.
 * injectMembers asks each provider once per call and writes each result straight into a
 * package-visible field of the activity. The permission checker belongs to the base activity, so
 * it is set through HandleBackgroundingActivity's injector, the same way as in other subclasses of
 * that activity. The static inject methods let a component set one field without holding the
 * providers.
 */
package com.talmezo.fluencyflex.gui.settings;

import com.talmezo.fluencyflex.data_access.DiagnosticsManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import com.talmezo.fluencyflex.gui.startup.HandleSupportContact;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiagnosticsUploadActivity_MembersInjector implements MembersInjector<DiagnosticsUploadActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<DiagnosticsManager> diagnosticsManagerProvider;

  private final Provider<HandleSupportContact> handleSupportContactProvider;

  public DiagnosticsUploadActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DiagnosticsManager> diagnosticsManagerProvider,
      Provider<HandleSupportContact> handleSupportContactProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.diagnosticsManagerProvider = diagnosticsManagerProvider;
    this.handleSupportContactProvider = handleSupportContactProvider;
  }

  /**
   * Static factory that takes the same providers as the constructor and passes them through
   * unchanged.
   */
  public static MembersInjector<DiagnosticsUploadActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DiagnosticsManager> diagnosticsManagerProvider,
      Provider<HandleSupportContact> handleSupportContactProvider) {
    return new DiagnosticsUploadActivity_MembersInjector(
        permissionCheckerProvider,
        diagnosticsManagerProvider,
        handleSupportContactProvider);
  }

  @Override
  public void injectMembers(DiagnosticsUploadActivity instance) {
    // Sets the inherited field first, through the base class's injector, before the subclass's own
    // fields.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectDiagnosticsManager(instance, diagnosticsManagerProvider.get());
    injectHandleSupportContact(instance, handleSupportContactProvider.get());
  }

  /**
   * Assigns whatever is passed, including null; the activity must already be constructed.
   */
  public static void injectDiagnosticsManager(DiagnosticsUploadActivity instance,
      DiagnosticsManager diagnosticsManager) {
    instance.diagnosticsManager = diagnosticsManager;
  }

  public static void injectHandleSupportContact(DiagnosticsUploadActivity instance,
      HandleSupportContact handleSupportContact) {
    instance.handleSupportContact = handleSupportContact;
  }
}
