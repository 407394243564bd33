/*
 * Supplies a UserLocalStorage to Dagger by delegating to the module. create builds the factory,
 * and get returns the module's storage after refusing null.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.local_storage.UserLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideUserLocalStorageFactory
    implements Factory<UserLocalStorage> {
  /**
   * Holds the module used by every get call.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideUserLocalStorageFactory(InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public UserLocalStorage get() {
    // A null from the module throws NullPointerException. Nothing is stored, so the module method
    // runs on each call.
    return Preconditions.checkNotNull(
        module.provideUserLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserLocalStorage> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideUserLocalStorageFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideUserLocalStorage()}.
   */
  public static UserLocalStorage proxyProvideUserLocalStorage(InternalDataAccessModule instance) {
    // Skips the null check applied in get.
    return instance.provideUserLocalStorage();
  }
}
