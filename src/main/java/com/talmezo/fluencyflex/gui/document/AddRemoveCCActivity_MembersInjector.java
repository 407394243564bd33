/*
 * Fills the activity's injected fields from three providers. injectMembers first sets the base
 * activity's permission checker through that class's own injector, then sets documentManager and
 * preferenceManager. create builds the injector from the providers, and each injectMembers call
 * takes one fresh value from each provider.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddRemoveCCActivity_MembersInjector implements MembersInjector<AddRemoveCCActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public AddRemoveCCActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<AddRemoveCCActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new AddRemoveCCActivity_MembersInjector(
        permissionCheckerProvider, documentManagerProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(AddRemoveCCActivity instance) {
    // The inherited field is set through the base class's injector, and this class's two fields
    // are set after it.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  /**
   * These static setters write the package-visible fields directly, so those fields can't become
   * private while this class assigns them.
   */
  public static void injectDocumentManager(
      AddRemoveCCActivity instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectPreferenceManager(
      AddRemoveCCActivity instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
