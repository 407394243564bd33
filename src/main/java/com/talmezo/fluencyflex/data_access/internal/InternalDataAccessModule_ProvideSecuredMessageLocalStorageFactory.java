/*
 * Supplies a SecuredMessageLocalStorage to Dagger by delegating to the module. create builds the
 * factory once, and get asks the module for storage on every call and refuses a null result.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.local_storage.SecuredMessageLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideSecuredMessageLocalStorageFactory
    implements Factory<SecuredMessageLocalStorage> {
  /**
   * Holds the module that get and the proxy read from.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideSecuredMessageLocalStorageFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public SecuredMessageLocalStorage get() {
    // Throws NullPointerException when the module returns null. This class stores nothing, so
    // whether callers share one storage object depends on the module method.
    return Preconditions.checkNotNull(
        module.provideSecuredMessageLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SecuredMessageLocalStorage> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideSecuredMessageLocalStorageFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideSecuredMessageLocalStorage()}.
   */
  public static SecuredMessageLocalStorage proxyProvideSecuredMessageLocalStorage(
      InternalDataAccessModule instance) {
    // Returns the module's result without get's null check.
    return instance.provideSecuredMessageLocalStorage();
  }
}
