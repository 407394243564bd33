/*
 * Dagger factory for PatientSearchResultAdapter: create returns one shared factory, and each get
 * call builds a new adapter with the no-argument constructor.
 */
package com.talmezo.fluencyflex.gui.patient;

import dagger.internal.Factory;

public final class PatientSearchResultAdapter_Factory implements Factory<PatientSearchResultAdapter> {
  private static final PatientSearchResultAdapter_Factory INSTANCE = new PatientSearchResultAdapter_Factory();

  @Override
  public PatientSearchResultAdapter get() {  
    return new PatientSearchResultAdapter();
  }

  public static Factory<PatientSearchResultAdapter> create() {
    return INSTANCE;
  }
}
