/*
 * Makes a new SentListAdapter on every get(); create() always returns the one shared factory
 * instance.
 */
package com.talmezo.fluencyflex.gui.document;

import dagger.internal.Factory;

public final class SentListAdapter_Factory implements Factory<SentListAdapter> {
  private static final SentListAdapter_Factory INSTANCE = new SentListAdapter_Factory();

  @Override
  public SentListAdapter get() {
    return new SentListAdapter();
  }

  public static Factory<SentListAdapter> create() {
    return INSTANCE;
  }
}
