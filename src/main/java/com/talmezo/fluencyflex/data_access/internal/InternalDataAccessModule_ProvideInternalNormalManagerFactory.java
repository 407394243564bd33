/*
 * Supplies an InternalNormalsManager to Dagger through the module method
 * provideInternalNormalManager. create wraps a module, and get null-checks each result it returns.
 */
package com.talmezo.fluencyflex.data_access.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideInternalNormalManagerFactory
    implements Factory<InternalNormalsManager> {
  /**
   * Holds the module used by get on every call.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideInternalNormalManagerFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public InternalNormalsManager get() {
    // Throws NullPointerException when the module returns null. No instance is cached, so every
    // call runs the module method.
    return Preconditions.checkNotNull(
        module.provideInternalNormalManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalNormalsManager> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideInternalNormalManagerFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideInternalNormalManager()}.
   */
  public static InternalNormalsManager proxyProvideInternalNormalManager(
      InternalDataAccessModule instance) {
    // Delegates straight to the module, bypassing the null check.
    return instance.provideInternalNormalManager();
  }
}
