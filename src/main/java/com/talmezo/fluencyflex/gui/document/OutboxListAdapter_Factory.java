/*
 * Dagger factory for OutboxListAdapter: create returns one shared factory instance, and each get
 * builds a new adapter that takes no dependencies.
 */
package com.talmezo.fluencyflex.gui.document;

import dagger.internal.Factory;

public final class OutboxListAdapter_Factory implements Factory<OutboxListAdapter> {
  private static final OutboxListAdapter_Factory INSTANCE = new OutboxListAdapter_Factory();

  public static Factory<OutboxListAdapter> create() {
    return INSTANCE;
  }

  @Override
  public OutboxListAdapter get() {
    return new OutboxListAdapter();
  }
}
