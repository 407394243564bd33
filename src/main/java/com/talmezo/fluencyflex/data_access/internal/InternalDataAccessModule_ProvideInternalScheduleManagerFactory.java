/*
 * Supplies an InternalScheduleManager to Dagger by delegating to the module. create builds the
 * factory, and get returns the module's result after a null check.
 */
package com.talmezo.fluencyflex.data_access.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideInternalScheduleManagerFactory
    implements Factory<InternalScheduleManager> {
  /**
   * Holds the module that get calls.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideInternalScheduleManagerFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public InternalScheduleManager get() {
    // A null from the module throws NullPointerException. Nothing is stored, so each call invokes
    // the module method anew.
    return Preconditions.checkNotNull(
        module.provideInternalScheduleManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalScheduleManager> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideInternalScheduleManagerFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideInternalScheduleManager()}.
   */
  public static InternalScheduleManager proxyProvideInternalScheduleManager(
      InternalDataAccessModule instance) {
    // Returns the result as is, with no null check.
    return instance.provideInternalScheduleManager();
  }
}
