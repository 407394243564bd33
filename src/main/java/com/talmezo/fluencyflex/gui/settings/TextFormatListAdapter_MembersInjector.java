/*
 * Sets the PreferenceManager field of an already constructed TextFormatListAdapter. The factory
 * calls its static method to do the same step.
 */
package com.talmezo.fluencyflex.gui.settings;

import com.talmezo.fluencyflex.data_access.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TextFormatListAdapter_MembersInjector implements MembersInjector<TextFormatListAdapter> {
  private final Provider<PreferenceManager> mPreferenceManagerProvider;

  public TextFormatListAdapter_MembersInjector(
      Provider<PreferenceManager> mPreferenceManagerProvider) {
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<TextFormatListAdapter> create(
      Provider<PreferenceManager> mPreferenceManagerProvider) {
    return new TextFormatListAdapter_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(TextFormatListAdapter instance) {
    injectMPreferenceManager(instance, mPreferenceManagerProvider.get());
  }

  /**
   * Writes the field directly; onBindViewHolder reads it for every item, so it must be set before
   * the list shows items.
   */
  public static void injectMPreferenceManager(TextFormatListAdapter instance,
      PreferenceManager mPreferenceManager) {
    instance.mPreferenceManager = mPreferenceManager;
  }
}
