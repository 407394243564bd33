/*
 * Gives out one shared factory instance, and each get call creates a new SavedPatientsListAdapter
 * through its no-argument constructor.
 */
package com.talmezo.fluencyflex.gui.patient;

import dagger.internal.Factory;

public final class SavedPatientsListAdapter_Factory implements Factory<SavedPatientsListAdapter> {
  private static final SavedPatientsListAdapter_Factory INSTANCE = new SavedPatientsListAdapter_Factory();

  public static Factory<SavedPatientsListAdapter> create() {
    return INSTANCE;
  }

  @Override
  public SavedPatientsListAdapter get() {
    return new SavedPatientsListAdapter();
  }
}
