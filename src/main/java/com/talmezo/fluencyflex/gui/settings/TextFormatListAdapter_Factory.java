/*
 * Builds TextFormatListAdapter instances for Dagger. Each get call creates a new adapter and fills
 * its PreferenceManager field from the provider before returning it, so the adapter is ready to
 * bind items.
 */
package com.talmezo.fluencyflex.gui.settings;

import com.talmezo.fluencyflex.data_access.PreferenceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TextFormatListAdapter_Factory implements Factory<TextFormatListAdapter> {
  private final Provider<PreferenceManager> mPreferenceManagerProvider;

  public TextFormatListAdapter_Factory(
      Provider<PreferenceManager> mPreferenceManagerProvider) {
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  @Override
  public TextFormatListAdapter get() {
    TextFormatListAdapter instance = new TextFormatListAdapter();
    // Reuses the members injector's static method, so the field is set the same way on both paths.
    TextFormatListAdapter_MembersInjector.injectMPreferenceManager(instance, mPreferenceManagerProvider.get());
    return instance;
  }

  public static Factory<TextFormatListAdapter> create(
      Provider<PreferenceManager> mPreferenceManagerProvider) {
    return new TextFormatListAdapter_Factory(mPreferenceManagerProvider);
  }

  /**
   * Proxies {@link TextFormatListAdapter#TextFormatListAdapter()}.
   */
  public static TextFormatListAdapter newTextFormatListAdapter() {
    // Returns an adapter with no fields set; the caller must inject mPreferenceManager before any
    // item is bound.
    return new TextFormatListAdapter();
  }
}
