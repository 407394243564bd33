package com.talmezo.fluencyflex.gui.schedule;

import dagger.internal.Factory;

/**
 * Hands out a new ScheduleListAdapter on each get() from one shared instance with no state; each
 * adapter reads the user's settings when it is built.
 */
public final class ScheduleListAdapter_Factory implements Factory<ScheduleListAdapter> {
  private static final ScheduleListAdapter_Factory INSTANCE = new ScheduleListAdapter_Factory();

  @Override
  public ScheduleListAdapter get() {
    return new ScheduleListAdapter();
  }

  public static Factory<ScheduleListAdapter> create() {
    return INSTANCE;
  }
}
