/*
 * Dagger members injector that fills the injected fields of a CapdAlertsViewActivity from four
 * providers. The permission checker goes in through the base activity's injector, then the
 * CapdAlertsSearchManager, the CDAFileHelper and the DocumentManager follow. Each injectMembers
 * call asks every provider for a value, and the static inject methods let a single field be set on
 * its own.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CapdAlertsViewActivity_MembersInjector implements MembersInjector<CapdAlertsViewActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<CapdAlertsSearchManager> mCapdAlertsSearchManagerProvider;

  private final Provider<CDAFileHelper> cdaFileHelperProvider;

  private final Provider<DocumentManager> mDocumentManagerProvider;

  public CapdAlertsViewActivity_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider, Provider<CapdAlertsSearchManager> mCapdAlertsSearchManagerProvider, Provider<CDAFileHelper> cdaFileHelperProvider, Provider<DocumentManager> mDocumentManagerProvider) {  
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.mCapdAlertsSearchManagerProvider = mCapdAlertsSearchManagerProvider;
    this.cdaFileHelperProvider = cdaFileHelperProvider;
    this.mDocumentManagerProvider = mDocumentManagerProvider;
  }

  public static MembersInjector<CapdAlertsViewActivity> create(Provider<PermissionChecker> permissionCheckerProvider, Provider<CapdAlertsSearchManager> mCapdAlertsSearchManagerProvider, Provider<CDAFileHelper> cdaFileHelperProvider, Provider<DocumentManager> mDocumentManagerProvider) {  
      return new CapdAlertsViewActivity_MembersInjector(permissionCheckerProvider, mCapdAlertsSearchManagerProvider, cdaFileHelperProvider, mDocumentManagerProvider);
  }

  @Override
  public void injectMembers(CapdAlertsViewActivity instance) {  
    // The permission checker field is declared at the HandleBackgroundingActivity level, so that
    // injector's static method sets it; the remaining fields are set here in the order shown.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectMCapdAlertsSearchManager(instance, mCapdAlertsSearchManagerProvider.get());
    injectCdaFileHelper(instance, cdaFileHelperProvider.get());
    injectMDocumentManager(instance, mDocumentManagerProvider.get());
  }

  /**
   * Plain field assignment, so the target fields must be visible from this package.
   */
  public static void injectCdaFileHelper(CapdAlertsViewActivity instance, CDAFileHelper cdaFileHelper) {
    instance.cdaFileHelper = cdaFileHelper;
  }

  public static void injectMCapdAlertsSearchManager(CapdAlertsViewActivity instance, CapdAlertsSearchManager mCapdAlertsSearchManager) {
    instance.mCapdAlertsSearchManager = mCapdAlertsSearchManager;
  }

  public static void injectMDocumentManager(CapdAlertsViewActivity instance, DocumentManager mDocumentManager) {
    instance.mDocumentManager = mDocumentManager;
  }
}
