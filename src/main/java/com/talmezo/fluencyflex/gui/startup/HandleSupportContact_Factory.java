/*
 * Holds one shared factory instance whose get() builds a new HandleSupportContact on every call,
 * through the no-argument constructor.
 */
package com.talmezo.fluencyflex.gui.startup;

import dagger.internal.Factory;

public final class HandleSupportContact_Factory implements Factory<HandleSupportContact> {
  private static final HandleSupportContact_Factory INSTANCE = new HandleSupportContact_Factory();

  public static Factory<HandleSupportContact> create() {
    return INSTANCE;
  }

  @Override
  public HandleSupportContact get() {
    return new HandleSupportContact();
  }
}
