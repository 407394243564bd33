/*
 * Dagger factory for AppointmentDetailsListAdapter: create hands back one shared factory, and each
 * get builds a new adapter with no dependencies.
 */
package com.talmezo.fluencyflex.gui.schedule;

import dagger.internal.Factory;

public final class AppointmentDetailsListAdapter_Factory implements Factory<AppointmentDetailsListAdapter> {
  private static final AppointmentDetailsListAdapter_Factory INSTANCE = new AppointmentDetailsListAdapter_Factory();

  public static Factory<AppointmentDetailsListAdapter> create() {
    return INSTANCE;
  }

  @Override
  public AppointmentDetailsListAdapter get() {
    return new AppointmentDetailsListAdapter();
  }
}
