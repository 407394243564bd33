/*
 * Creates a new DeficiencyWorktypeListAdapter on each get call, through one shared stateless
 * factory instance that create returns.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import dagger.internal.Factory;

public final class DeficiencyWorktypeListAdapter_Factory implements Factory<DeficiencyWorktypeListAdapter> {
  private static final DeficiencyWorktypeListAdapter_Factory INSTANCE = new DeficiencyWorktypeListAdapter_Factory();

  @Override
  public DeficiencyWorktypeListAdapter get() {  
    return new DeficiencyWorktypeListAdapter();
  }

  public static Factory<DeficiencyWorktypeListAdapter> create() {  
    return INSTANCE;
  }
}
