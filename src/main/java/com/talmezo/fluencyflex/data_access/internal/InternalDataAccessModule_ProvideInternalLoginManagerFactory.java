/*
 * Supplies an InternalLoginManager to Dagger by delegating to the module. create builds the
 * factory, and get checks the module's result for null before returning it.
 */
package com.talmezo.fluencyflex.data_access.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideInternalLoginManagerFactory
    implements Factory<InternalLoginManager> {
  /**
   * Holds the module that get delegates to.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideInternalLoginManagerFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public InternalLoginManager get() {
    // A null result throws NullPointerException. Each call asks the module again, because no
    // instance is held here.
    return Preconditions.checkNotNull(
        module.provideInternalLoginManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalLoginManager> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideInternalLoginManagerFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideInternalLoginManager()}.
   */
  public static InternalLoginManager proxyProvideInternalLoginManager(
      InternalDataAccessModule instance) {
    // Returns the module's value without checking it.
    return instance.provideInternalLoginManager();
  }
}
