/*
 * Injects FESRDictationActivity's dependencies. The injector holds one Provider per dependency.
 * injectMembers calls get() on each provider and writes the result into the matching activity
 * field. The permission checker is assigned through HandleBackgroundingActivity_MembersInjector,
 * while the other eight go through this class's static inject methods.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.NormalsManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FESRDictationActivity_MembersInjector implements MembersInjector<FESRDictationActivity> {
  /**
   * Providers are stored rather than values; get() is only called inside injectMembers, once per
   * provider per call.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PDFFileHelper> pdfFileHelperProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<CDAFileHelper> cdaFileHelperProvider;

  private final Provider<NormalsManager> normalsManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<AudioFileHelper> audioFileHelperProvider;

  private final Provider<CapdAlertsSearchManager> mCapdAlertsSearchManagerProvider;

  /**
   * Arguments are positional and typed, so each provider lands in the field of its own type; none
   * of them is checked for null.
   */
  public FESRDictationActivity_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider, Provider<PDFFileHelper> pdfFileHelperProvider, Provider<DocumentManager> documentManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<CDAFileHelper> cdaFileHelperProvider, Provider<NormalsManager> normalsManagerProvider, Provider<LoginManager> loginManagerProvider, Provider<AudioFileHelper> audioFileHelperProvider, Provider<CapdAlertsSearchManager> mCapdAlertsSearchManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.pdfFileHelperProvider = pdfFileHelperProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.cdaFileHelperProvider = cdaFileHelperProvider;
    this.normalsManagerProvider = normalsManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.audioFileHelperProvider = audioFileHelperProvider;
    this.mCapdAlertsSearchManagerProvider = mCapdAlertsSearchManagerProvider;
  }

  /**
   * Static factory that returns the injector typed as MembersInjector, so callers only see
   * injectMembers.
   */
  public static MembersInjector<FESRDictationActivity> create(Provider<PermissionChecker> permissionCheckerProvider, Provider<PDFFileHelper> pdfFileHelperProvider, Provider<DocumentManager> documentManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<CDAFileHelper> cdaFileHelperProvider, Provider<NormalsManager> normalsManagerProvider, Provider<LoginManager> loginManagerProvider, Provider<AudioFileHelper> audioFileHelperProvider, Provider<CapdAlertsSearchManager> mCapdAlertsSearchManagerProvider) {
    return new FESRDictationActivity_MembersInjector(permissionCheckerProvider, pdfFileHelperProvider, documentManagerProvider, preferenceManagerProvider, cdaFileHelperProvider, normalsManagerProvider, loginManagerProvider, audioFileHelperProvider, mCapdAlertsSearchManagerProvider);
  }

  /**
   * Calls get() on all nine providers in order, one assignment at a time; if a provider throws,
   * the fields after it stay unset.
   */
  @Override
  public void injectMembers(FESRDictationActivity instance) {
    // This field is assigned by HandleBackgroundingActivity_MembersInjector, not by a method of
    // this class.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectPdfFileHelper(instance, pdfFileHelperProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectCdaFileHelper(instance, cdaFileHelperProvider.get());
    injectNormalsManager(instance, normalsManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectAudioFileHelper(instance, audioFileHelperProvider.get());
    injectMCapdAlertsSearchManager(instance, mCapdAlertsSearchManagerProvider.get());
  }

  /**
   * Each static inject method performs a single field assignment with no null check; calling it
   * again replaces the earlier value.
   */
  public static void injectAudioFileHelper(FESRDictationActivity instance, AudioFileHelper audioFileHelper) {
    instance.audioFileHelper = audioFileHelper;
  }

  public static void injectCdaFileHelper(FESRDictationActivity instance, CDAFileHelper cdaFileHelper) {
    instance.cdaFileHelper = cdaFileHelper;
  }

  /**
   * This is the documentManager that the conclude and load classes in this package reach through
   * activity.documentManager.
   */
  public static void injectDocumentManager(FESRDictationActivity instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectLoginManager(FESRDictationActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectMCapdAlertsSearchManager(FESRDictationActivity instance,
      CapdAlertsSearchManager mCapdAlertsSearchManager) {
    instance.mCapdAlertsSearchManager = mCapdAlertsSearchManager;
  }

  /**
   * Only the manager is stored here; DocumentLoadRunnable reads the activity's normalList, not
   * this field.
   */
  public static void injectNormalsManager(FESRDictationActivity instance, NormalsManager normalsManager) {
    instance.normalsManager = normalsManager;
  }

  public static void injectPdfFileHelper(FESRDictationActivity instance, PDFFileHelper pdfFileHelper) {
    instance.pdfFileHelper = pdfFileHelper;
  }

  public static void injectPreferenceManager(FESRDictationActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
