/*
 * Fills the injectable fields of a SignDocumentActivity from nine providers. The providers are
 * stored at construction, either directly or through create, and nothing is fetched from them
 * until injectMembers runs. That method then calls get() once per field and hands each value to a
 * static setter. The permission checker is set through
 * HandleBackgroundingActivity_MembersInjector, while every other field is assigned by this class's
 * own setters. The preference provider feeds two fields, preferenceManager and mPreferenceManager,
 * with separate get() calls, so they hold one object only if that provider returns the same one
 * each time.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds providers rather than values, so each injected activity receives whatever the providers
 * return at the moment of injection.
 */
public final class SignDocumentActivity_MembersInjector
    implements MembersInjector<SignDocumentActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<CDAFileHelper> cdaFileHelperProvider;

  private final Provider<PDFFileHelper> pdfFileHelperProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<WorktypesManager> worktypesManagerProvider;

  private final Provider<DeviceSpecificDictationEventHandler> mDeviceSpecificDictationEventHandlerProvider;

  private final Provider<CapdAlertsSearchManager> mCapdAlertsSearchManagerProvider;

  private final Provider<DocumentManager> mDocumentManagerProvider;

  /**
   * Stores the providers unchanged and calls none of them, and none is checked for null here, so a
   * null provider only fails later when injectMembers calls get() on it.
   */
  public SignDocumentActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<CDAFileHelper> cdaFileHelperProvider,
      Provider<PDFFileHelper> pdfFileHelperProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<WorktypesManager> worktypesManagerProvider,
      Provider<DeviceSpecificDictationEventHandler> mDeviceSpecificDictationEventHandlerProvider,
      Provider<CapdAlertsSearchManager> mCapdAlertsSearchManagerProvider,
      Provider<DocumentManager> mDocumentManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.cdaFileHelperProvider = cdaFileHelperProvider;
    this.pdfFileHelperProvider = pdfFileHelperProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.worktypesManagerProvider = worktypesManagerProvider;
    this.mDeviceSpecificDictationEventHandlerProvider = mDeviceSpecificDictationEventHandlerProvider;
    this.mCapdAlertsSearchManagerProvider = mCapdAlertsSearchManagerProvider;
    this.mDocumentManagerProvider = mDocumentManagerProvider;
  }

  /**
   * Takes the same parameters in the same order as the constructor and only forwards them,
   * returning the result typed as a MembersInjector.
   */
  public static MembersInjector<SignDocumentActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<CDAFileHelper> cdaFileHelperProvider,
      Provider<PDFFileHelper> pdfFileHelperProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<WorktypesManager> worktypesManagerProvider,
      Provider<DeviceSpecificDictationEventHandler> mDeviceSpecificDictationEventHandlerProvider,
      Provider<CapdAlertsSearchManager> mCapdAlertsSearchManagerProvider,
      Provider<DocumentManager> mDocumentManagerProvider) {
    return new SignDocumentActivity_MembersInjector(
        permissionCheckerProvider,
        preferenceManagerProvider,
        cdaFileHelperProvider,
        pdfFileHelperProvider,
        loginManagerProvider,
        worktypesManagerProvider,
        mDeviceSpecificDictationEventHandlerProvider,
        mCapdAlertsSearchManagerProvider,
        mDocumentManagerProvider);
  }

  @Override
  public void injectMembers(SignDocumentActivity instance) {
    // The permission checker is set first through the other injector, then this class's own fields
    // in a fixed order; each line calls get() afresh, so two injected activities can get different
    // instances if a provider creates new ones.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectCdaFileHelper(instance, cdaFileHelperProvider.get());
    injectPdfFileHelper(instance, pdfFileHelperProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectWorktypesManager(instance, worktypesManagerProvider.get());
    injectMDeviceSpecificDictationEventHandler(instance, mDeviceSpecificDictationEventHandlerProvider.get());
    // This is a second get() on the same preference provider, because mPreferenceManager and
    // preferenceManager are distinct fields that both expect a PreferenceManager.
    injectMPreferenceManager(instance, preferenceManagerProvider.get());
    injectMCapdAlertsSearchManager(instance, mCapdAlertsSearchManagerProvider.get());
    injectMDocumentManager(instance, mDocumentManagerProvider.get());
  }

  /**
   * Each static setter writes straight into a field of the activity, so those fields must be
   * visible from this package; the setters make no checks and overwrite any earlier value.
   */
  public static void injectCdaFileHelper(SignDocumentActivity instance, CDAFileHelper cdaFileHelper) {
    instance.cdaFileHelper = cdaFileHelper;
  }

  public static void injectLoginManager(SignDocumentActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectMCapdAlertsSearchManager(SignDocumentActivity instance,
      CapdAlertsSearchManager mCapdAlertsSearchManager) {
    instance.mCapdAlertsSearchManager = mCapdAlertsSearchManager;
  }

  public static void injectMDeviceSpecificDictationEventHandler(SignDocumentActivity instance,
      DeviceSpecificDictationEventHandler mDeviceSpecificDictationEventHandler) {
    instance.mDeviceSpecificDictationEventHandler = mDeviceSpecificDictationEventHandler;
  }

  public static void injectMDocumentManager(SignDocumentActivity instance,
      DocumentManager mDocumentManager) {
    instance.mDocumentManager = mDocumentManager;
  }

  public static void injectMPreferenceManager(SignDocumentActivity instance,
      PreferenceManager mPreferenceManager) {
    instance.mPreferenceManager = mPreferenceManager;
  }

  public static void injectPdfFileHelper(SignDocumentActivity instance, PDFFileHelper pdfFileHelper) {
    instance.pdfFileHelper = pdfFileHelper;
  }

  public static void injectPreferenceManager(SignDocumentActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectWorktypesManager(SignDocumentActivity instance,
      WorktypesManager worktypesManager) {
    instance.worktypesManager = worktypesManager;
  }
}
