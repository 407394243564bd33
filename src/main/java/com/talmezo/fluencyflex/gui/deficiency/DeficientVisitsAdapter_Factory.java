/*
 * Dagger factory that builds a new DeficientVisitsAdapter on each get call, while create always
 * returns one shared factory instance.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import dagger.internal.Factory;

public final class DeficientVisitsAdapter_Factory implements Factory<DeficientVisitsAdapter> {
  private static final DeficientVisitsAdapter_Factory INSTANCE = new DeficientVisitsAdapter_Factory();

  @Override
  public DeficientVisitsAdapter get() {
    return new DeficientVisitsAdapter();
  }

  public static Factory<DeficientVisitsAdapter> create() {
    return INSTANCE;
  }
}
