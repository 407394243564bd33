/*
 * Adapts provideLocalStorageLocationProvider to Dagger's Factory; DaggerDataAccessComponent wraps
 * the factory from create in DoubleCheck, so getLocalStorageLocationProvider() returns one cached
 * LocalStorageLocationProviderImpl for the component's lifetime.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideLocalStorageLocationProviderFactory
    implements Factory<LocalStorageLocationProvider> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideLocalStorageLocationProviderFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public LocalStorageLocationProvider get() {
    // Without that cache each get would produce a new LocalStorageLocationProviderImpl from the
    // module; a null result throws NullPointerException with the shared message.
    return Preconditions.checkNotNull(
        module.provideLocalStorageLocationProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalStorageLocationProvider> create(DataAccessModule module) {
    return new DataAccessModule_ProvideLocalStorageLocationProviderFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideLocalStorageLocationProvider()}. */
  public static LocalStorageLocationProvider proxyProvideLocalStorageLocationProvider(
      DataAccessModule instance) {
    // Same module call with no null check.
    return instance.provideLocalStorageLocationProvider();
  }
}
