/*
 * Adapts provideDiagnosticsManager to Dagger's Factory; DaggerDataAccessComponent wraps the
 * instance from create in DoubleCheck, so diagnosticsManager() hands out a single cached manager
 * per component.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideDiagnosticsManagerFactory
    implements Factory<DiagnosticsManager> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideDiagnosticsManagerFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public DiagnosticsManager get() {
    // Each get builds a new DiagnosticsManagerImpl through the module and rejects null with
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideDiagnosticsManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DiagnosticsManager> create(DataAccessModule module) {
    return new DataAccessModule_ProvideDiagnosticsManagerFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideDiagnosticsManager()}. */
  public static DiagnosticsManager proxyProvideDiagnosticsManager(DataAccessModule instance) {
    // Direct module call without the null check.
    return instance.provideDiagnosticsManager();
  }
}
