/*
 * Supplies a ScheduleLocalStorage to Dagger by delegating to the module. create wraps a module,
 * and get returns whatever it provides after checking it for null.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.local_storage.ScheduleLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideScheduleLocalStorageFactory
    implements Factory<ScheduleLocalStorage> {
  /**
   * Holds the module that get calls each time.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideScheduleLocalStorageFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public ScheduleLocalStorage get() {
    // A null from the module throws NullPointerException. No instance is cached here, so any
    // sharing comes from the module method.
    return Preconditions.checkNotNull(
        module.provideScheduleLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScheduleLocalStorage> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideScheduleLocalStorageFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideScheduleLocalStorage()}.
   */
  public static ScheduleLocalStorage proxyProvideScheduleLocalStorage(
      InternalDataAccessModule instance) {
    // Calls the module directly, with no null check.
    return instance.provideScheduleLocalStorage();
  }
}
