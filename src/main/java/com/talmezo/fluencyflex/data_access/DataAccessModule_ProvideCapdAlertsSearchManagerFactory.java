/*
 * Adapts provideCapdAlertsSearchManager to Dagger's Factory; DaggerDataAccessComponent builds it
 * with create and wraps it in DoubleCheck, so the manager made by the first successful get is
 * reused.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideCapdAlertsSearchManagerFactory
    implements Factory<CapdAlertsSearchManager> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideCapdAlertsSearchManagerFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public CapdAlertsSearchManager get() {
    // Each call makes a new CapdAlertsSearchManagerImpl through the module and throws
    // NullPointerException if null comes back.
    return Preconditions.checkNotNull(
        module.provideCapdAlertsSearchManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CapdAlertsSearchManager> create(DataAccessModule module) {
    return new DataAccessModule_ProvideCapdAlertsSearchManagerFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideCapdAlertsSearchManager()}. */
  public static CapdAlertsSearchManager proxyProvideCapdAlertsSearchManager(
      DataAccessModule instance) {
    return instance.provideCapdAlertsSearchManager();
  }
}
