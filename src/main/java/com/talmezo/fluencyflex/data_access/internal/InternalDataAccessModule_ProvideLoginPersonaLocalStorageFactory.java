/*
 * Supplies a LoginPersonaLocalStorage to Dagger by delegating to the module. create builds the
 * factory once, and get asks the module for a storage object on each call and rejects null.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.local_storage.LoginPersonaLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideLoginPersonaLocalStorageFactory
    implements Factory<LoginPersonaLocalStorage> {
  /**
   * Holds the module that both get and the proxy read from.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideLoginPersonaLocalStorageFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public LoginPersonaLocalStorage get() {
    // A null from the module becomes a NullPointerException with this message. No storage object
    // is held here, so any sharing is up to the module method.
    return Preconditions.checkNotNull(
        module.provideLoginPersonaLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginPersonaLocalStorage> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideLoginPersonaLocalStorageFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideLoginPersonaLocalStorage()}.
   */
  public static LoginPersonaLocalStorage proxyProvideLoginPersonaLocalStorage(
      InternalDataAccessModule instance) {
    // Returns the module's result without the null check.
    return instance.provideLoginPersonaLocalStorage();
  }
}
