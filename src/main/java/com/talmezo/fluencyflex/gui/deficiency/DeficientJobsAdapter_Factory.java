/*
 * Dagger factory that builds a new DeficientJobsAdapter on each get() and hands out one shared
 * factory instance.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import dagger.internal.Factory;

public final class DeficientJobsAdapter_Factory implements Factory<DeficientJobsAdapter> {
  private static final DeficientJobsAdapter_Factory INSTANCE = new DeficientJobsAdapter_Factory();

  @Override
  public DeficientJobsAdapter get() {
    return new DeficientJobsAdapter();
  }

  public static Factory<DeficientJobsAdapter> create() {
    return INSTANCE;
  }
}
