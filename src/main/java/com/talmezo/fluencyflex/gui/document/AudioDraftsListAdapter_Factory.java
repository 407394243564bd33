/*
 * Dagger factory whose get builds a fresh AudioDraftsListAdapter on each call, while create always
 * hands out the one shared factory instance.
 */
package com.talmezo.fluencyflex.gui.document;

import dagger.internal.Factory;

public final class AudioDraftsListAdapter_Factory implements Factory<AudioDraftsListAdapter> {
  private static final AudioDraftsListAdapter_Factory INSTANCE = new AudioDraftsListAdapter_Factory();

  public AudioDraftsListAdapter_Factory() {}

  @Override
  public AudioDraftsListAdapter get() {
    return new AudioDraftsListAdapter();
  }

  public static Factory<AudioDraftsListAdapter> create() {
    return INSTANCE;
  }
}
