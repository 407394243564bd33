/*
 * Gives Dagger an InternalDiagnosticsManager by delegating to the module. create wraps a module,
 * and get returns the module's result after checking it for null.
 */
package com.talmezo.fluencyflex.data_access.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideInternalDiagnosticsManagerFactory
    implements Factory<InternalDiagnosticsManager> {
  /**
   * Holds the module that get calls each time.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideInternalDiagnosticsManagerFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public InternalDiagnosticsManager get() {
    // Rejects a null with NullPointerException and keeps no copy, so reuse of one instance depends
    // on the module method.
    return Preconditions.checkNotNull(
        module.provideInternalDiagnosticsManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalDiagnosticsManager> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideInternalDiagnosticsManagerFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideInternalDiagnosticsManager()}.
   */
  public static InternalDiagnosticsManager proxyProvideInternalDiagnosticsManager(
      InternalDataAccessModule instance) {
    // Passes the result through with no null check.
    return instance.provideInternalDiagnosticsManager();
  }
}
