/*
 * Gives Dagger an InternalDeficiencyManager by delegating to the module. create builds the factory
 * once, and get then returns whatever the module provides, after a null check.
 */
package com.talmezo.fluencyflex.data_access.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideInternalDeficiencyManagerFactory
    implements Factory<InternalDeficiencyManager> {
  /**
   * Holds the module that get and the static proxy both depend on.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideInternalDeficiencyManagerFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public InternalDeficiencyManager get() {
    // A null from the module becomes a NullPointerException here. Nothing is cached, so repeated
    // calls re-run the module method.
    return Preconditions.checkNotNull(
        module.provideInternalDeficiencyManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalDeficiencyManager> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideInternalDeficiencyManagerFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideInternalDeficiencyManager()}.
   */
  public static InternalDeficiencyManager proxyProvideInternalDeficiencyManager(
      InternalDataAccessModule instance) {
    // Returns the module's result unchecked, unlike get.
    return instance.provideInternalDeficiencyManager();
  }
}
