/*
 * Supplies a NormalLocalStorage to Dagger through the module. create wraps the module, and get
 * returns the module's storage after checking it for null.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.local_storage.NormalLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideNormalLocalStorageFactory
    implements Factory<NormalLocalStorage> {
  /**
   * Holds the module that get delegates to.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideNormalLocalStorageFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public NormalLocalStorage get() {
    // Throws NullPointerException if the module returns null. Every call runs the module method
    // again, because nothing is cached here.
    return Preconditions.checkNotNull(
        module.provideNormalLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NormalLocalStorage> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideNormalLocalStorageFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideNormalLocalStorage()}.
   */
  public static NormalLocalStorage proxyProvideNormalLocalStorage(
      InternalDataAccessModule instance) {
    // Skips the null check that get performs.
    return instance.provideNormalLocalStorage();
  }
}
