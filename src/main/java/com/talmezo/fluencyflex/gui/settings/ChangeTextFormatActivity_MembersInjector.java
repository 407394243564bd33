/*
 * Dagger members injector for ChangeTextFormatActivity. It stores three providers, and each
 * injectMembers call takes one object from each and assigns it to the matching field. The
 * inherited permission checker is set first through HandleBackgroundingActivity_MembersInjector,
 * then the activity's own preference manager and list adapter. The static inject methods let a
 * single field be set directly with an instance the caller already has.
 */
package com.talmezo.fluencyflex.gui.settings;

import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangeTextFormatActivity_MembersInjector implements MembersInjector<ChangeTextFormatActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PreferenceManager> mPreferenceManagerProvider;

  private final Provider<TextFormatListAdapter> mTextFormatListAdapterProvider;

  public ChangeTextFormatActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> mPreferenceManagerProvider,
      Provider<TextFormatListAdapter> mTextFormatListAdapterProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
    this.mTextFormatListAdapterProvider = mTextFormatListAdapterProvider;
  }

  /**
   * Static factory that passes the providers straight to the constructor.
   */
  public static MembersInjector<ChangeTextFormatActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> mPreferenceManagerProvider,
      Provider<TextFormatListAdapter> mTextFormatListAdapterProvider) {
    return new ChangeTextFormatActivity_MembersInjector(permissionCheckerProvider, mPreferenceManagerProvider, mTextFormatListAdapterProvider);
  }

  @Override
  public void injectMembers(ChangeTextFormatActivity instance) {
    // Superclass fields are injected before the subclass's own fields.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectMPreferenceManager(instance, mPreferenceManagerProvider.get());
    injectMTextFormatListAdapter(instance, mTextFormatListAdapterProvider.get());
  }

  public static void injectMPreferenceManager(ChangeTextFormatActivity instance,
      PreferenceManager mPreferenceManager) {
    // The field is assigned directly, so it must not be private in the activity.
    instance.mPreferenceManager = mPreferenceManager;
  }

  public static void injectMTextFormatListAdapter(ChangeTextFormatActivity instance,
      TextFormatListAdapter mTextFormatListAdapter) {
    instance.mTextFormatListAdapter = mTextFormatListAdapter;
  }
}
