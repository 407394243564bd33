/*
 * Fills the dependency fields of a DocumentAdtDetailsActivity from six javax.inject Providers
 * under Dagger's MembersInjector contract. The constructor, or the static create factory, only
 * stores the providers. injectMembers then takes one instance from each and passes it to a static
 * setter that assigns the activity's field directly. The permission checker goes through
 * HandleBackgroundingActivity_MembersInjector, and the five others have setters declared here that
 * can also be called on their own.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DocumentAdtDetailsActivity_MembersInjector
    implements MembersInjector<DocumentAdtDetailsActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<WorktypesManager> worktypesManagerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<ADTDataManager> mADTDataManagerProvider;

  /**
   * Keeps the providers for later use; no instance is created at this point.
   */
  public DocumentAdtDetailsActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<WorktypesManager> worktypesManagerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<ADTDataManager> mADTDataManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.worktypesManagerProvider = worktypesManagerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.mADTDataManagerProvider = mADTDataManagerProvider;
  }

  /**
   * Mirrors the constructor's argument order exactly. Swapping two arguments of the same generic
   * type would not compile, but the order must still match the one callers use.
   */
  public static MembersInjector<DocumentAdtDetailsActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<WorktypesManager> worktypesManagerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<ADTDataManager> mADTDataManagerProvider) {
    return new DocumentAdtDetailsActivity_MembersInjector(
        permissionCheckerProvider,
        worktypesManagerProvider,
        documentManagerProvider,
        loginManagerProvider,
        preferenceManagerProvider,
        mADTDataManagerProvider);
  }

  /**
   * Calls get() once on each provider per injection, in the order shown, so how instances are
   * shared follows each provider's scope. An exception from any get() leaves the fields after it
   * unset.
   */
  @Override
  public void injectMembers(DocumentAdtDetailsActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
    injectWorktypesManager(instance, worktypesManagerProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectMADTDataManager(instance, mADTDataManagerProvider.get());
  }

  /**
   * Each of these setters assigns the field directly, stores null unchanged, and needs the field
   * to be visible from this package.
   */
  public static void injectWorktypesManager(
      DocumentAdtDetailsActivity instance, WorktypesManager worktypesManager) {
    instance.worktypesManager = worktypesManager;
  }

  public static void injectDocumentManager(
      DocumentAdtDetailsActivity instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectLoginManager(
      DocumentAdtDetailsActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectPreferenceManager(
      DocumentAdtDetailsActivity instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  /**
   * The setter name follows the field name mADTDataManager exactly, with its prefix kept.
   */
  public static void injectMADTDataManager(
      DocumentAdtDetailsActivity instance, ADTDataManager mADTDataManager) {
    instance.mADTDataManager = mADTDataManager;
  }
}
