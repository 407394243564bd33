/*
 * A Dagger members injector fills the injectable fields of an EditDocumentActivity from eight
 * providers. The constructor or create stores the providers; injectMembers then asks each provider
 * for a value and assigns it, in a fixed order. The permission checker goes through
 * HandleBackgroundingActivity_MembersInjector's static setter. This class's static inject methods
 * set the other seven fields by writing the activity's fields directly, so those fields must not
 * be private.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds one provider per field; the providers are final and fixed at construction.
 */
public final class EditDocumentActivity_MembersInjector implements MembersInjector<EditDocumentActivity> {
  /**
   * Each provider's get() is called once per injectMembers call; whether that yields a new or a
   * shared object depends on the binding behind it.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<DocumentManager> mDocumentManagerProvider;

  private final Provider<PreferenceManager> mPreferenceManagerProvider;

  private final Provider<CDAFileHelper> cdaFileHelperProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<AudioFileHelper> audioFileHelperProvider;

  private final Provider<WorktypesManager> worktypesManagerProvider;

  private final Provider<PDFFileHelper> pdfFileHelperProvider;

  /**
   * Parameters are stored unchanged; create passes them in this same order.
   */
  public EditDocumentActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> mDocumentManagerProvider,
      Provider<PreferenceManager> mPreferenceManagerProvider,
      Provider<CDAFileHelper> cdaFileHelperProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<AudioFileHelper> audioFileHelperProvider,
      Provider<WorktypesManager> worktypesManagerProvider,
      Provider<PDFFileHelper> pdfFileHelperProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.mDocumentManagerProvider = mDocumentManagerProvider;
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
    this.cdaFileHelperProvider = cdaFileHelperProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.audioFileHelperProvider = audioFileHelperProvider;
    this.worktypesManagerProvider = worktypesManagerProvider;
    this.pdfFileHelperProvider = pdfFileHelperProvider;
  }

  /**
   * Static factory equivalent to the constructor, returned as the MembersInjector interface so
   * callers need not name this class.
   */
  public static MembersInjector<EditDocumentActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> mDocumentManagerProvider,
      Provider<PreferenceManager> mPreferenceManagerProvider,
      Provider<CDAFileHelper> cdaFileHelperProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<AudioFileHelper> audioFileHelperProvider,
      Provider<WorktypesManager> worktypesManagerProvider,
      Provider<PDFFileHelper> pdfFileHelperProvider) {
    return new EditDocumentActivity_MembersInjector(
        permissionCheckerProvider,
        mDocumentManagerProvider,
        mPreferenceManagerProvider,
        cdaFileHelperProvider,
        loginManagerProvider,
        audioFileHelperProvider,
        worktypesManagerProvider,
        pdfFileHelperProvider);
  }

  /**
   * Must run before the activity uses any of these fields. Assignments happen in the listed order,
   * so a provider that throws stops injection and leaves the later fields unset.
   */
  @Override
  public void injectMembers(EditDocumentActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectMDocumentManager(instance, mDocumentManagerProvider.get());
    injectMPreferenceManager(instance, mPreferenceManagerProvider.get());
    injectCdaFileHelper(instance, cdaFileHelperProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectAudioFileHelper(instance, audioFileHelperProvider.get());
    injectWorktypesManager(instance, worktypesManagerProvider.get());
    injectPdfFileHelper(instance, pdfFileHelperProvider.get());
  }

  /**
   * Each static inject method assigns one field and does nothing else, so it can also be called on
   * its own to replace a single field.
   */
  public static void injectMDocumentManager(EditDocumentActivity instance,
      DocumentManager mDocumentManager) {
    instance.mDocumentManager = mDocumentManager;
  }

  public static void injectMPreferenceManager(EditDocumentActivity instance,
      PreferenceManager mPreferenceManager) {
    instance.mPreferenceManager = mPreferenceManager;
  }

  public static void injectCdaFileHelper(EditDocumentActivity instance,
      CDAFileHelper cdaFileHelper) {
    instance.cdaFileHelper = cdaFileHelper;
  }

  public static void injectLoginManager(EditDocumentActivity instance,
      LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectAudioFileHelper(EditDocumentActivity instance,
      AudioFileHelper audioFileHelper) {
    instance.audioFileHelper = audioFileHelper;
  }

  public static void injectWorktypesManager(EditDocumentActivity instance,
      WorktypesManager worktypesManager) {
    instance.worktypesManager = worktypesManager;
  }

  public static void injectPdfFileHelper(EditDocumentActivity instance,
      PDFFileHelper pdfFileHelper) {
    instance.pdfFileHelper = pdfFileHelper;
  }
}
