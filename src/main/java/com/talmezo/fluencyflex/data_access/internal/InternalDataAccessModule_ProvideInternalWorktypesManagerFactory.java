/*
 * Supplies an InternalWorktypesManager to Dagger by calling the module. create wraps a module, and
 * get returns its result after refusing null.
 */
package com.talmezo.fluencyflex.data_access.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideInternalWorktypesManagerFactory
    implements Factory<InternalWorktypesManager> {
  /**
   * Holds the module that get delegates to.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideInternalWorktypesManagerFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public InternalWorktypesManager get() {
    // Throws NullPointerException on a null result. The module method runs again on every call,
    // since no instance is kept.
    return Preconditions.checkNotNull(
        module.provideInternalWorktypesManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalWorktypesManager> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideInternalWorktypesManagerFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideInternalWorktypesManager()}.
   */
  public static InternalWorktypesManager proxyProvideInternalWorktypesManager(
      InternalDataAccessModule instance) {
    // Calls the module directly, without get's null check.
    return instance.provideInternalWorktypesManager();
  }
}
