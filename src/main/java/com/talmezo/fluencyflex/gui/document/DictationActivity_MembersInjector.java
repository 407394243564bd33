/*
 * Fills the dependency fields of a DictationActivity from five javax.inject Providers under
 * Dagger's MembersInjector contract. The constructor or the static create factory stores the
 * providers, and injectMembers later pulls one instance from each and hands it to a static setter
 * that writes the matching field directly. The permission checker is set through
 * HandleBackgroundingActivity_MembersInjector rather than a setter declared here. The remaining
 * four setters can also be called on their own to assign a single field.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DictationActivity_MembersInjector implements MembersInjector<DictationActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<DeviceSpecificDictationEventHandler>
      mDeviceSpecificDictationEventHandlerProvider;

  /**
   * Only stores the providers; none of them is asked for an instance until injectMembers runs.
   */
  public DictationActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<DeviceSpecificDictationEventHandler> mDeviceSpecificDictationEventHandlerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.mDeviceSpecificDictationEventHandlerProvider =
        mDeviceSpecificDictationEventHandlerProvider;
  }

  /**
   * Takes its arguments in the same order as the constructor and returns a new injector on every
   * call.
   */
  public static MembersInjector<DictationActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<DeviceSpecificDictationEventHandler> mDeviceSpecificDictationEventHandlerProvider) {
    return new DictationActivity_MembersInjector(
        permissionCheckerProvider,
        loginManagerProvider,
        documentManagerProvider,
        preferenceManagerProvider,
        mDeviceSpecificDictationEventHandlerProvider);
  }

  /**
   * Each provider's get() is called once per injection, so whether two activities share an
   * instance depends on how that provider is scoped. Fields are set in the order shown. If a get()
   * call throws, the fields after it stay unassigned.
   */
  @Override
  public void injectMembers(DictationActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectMDeviceSpecificDictationEventHandler(
        instance, mDeviceSpecificDictationEventHandlerProvider.get());
  }

  /**
   * Writes the field directly, so it must be visible from this package. A null argument is stored
   * as is.
   */
  public static void injectLoginManager(DictationActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectDocumentManager(
      DictationActivity instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectPreferenceManager(
      DictationActivity instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectMDeviceSpecificDictationEventHandler(
      DictationActivity instance,
      DeviceSpecificDictationEventHandler mDeviceSpecificDictationEventHandler) {
    instance.mDeviceSpecificDictationEventHandler = mDeviceSpecificDictationEventHandler;
  }
}
